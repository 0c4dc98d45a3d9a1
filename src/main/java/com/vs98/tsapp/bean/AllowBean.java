/*
 * Plain holder for a list of strings named illegal, a message and an int result, with a getter and
 * setter for each and no logic.
 */
package com.vs98.tsapp.bean;

import java.util.List;

public class AllowBean {
    private List<String> illegal;
    private String msg;
    private int result;

    public List<String> getIllegal() {
        return illegal;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setIllegal(List<String> illegal) {
        this.illegal = illegal;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }


}
