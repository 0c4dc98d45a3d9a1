/*
 * Groups a list of Dev entries under one day string and has its own checked flag, separate from
 * each Dev's ischecked. The setter and getter hold the list by reference without copying it.
 */
package com.vs98.tsapp.bean;

import java.util.List;

public class MsgOuter {
    private String day;

    private List<Dev> msgInners;
    private boolean ischecked;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public List<Dev> getMsgInners() {
        return msgInners;
    }

    public void setMsgInners(List<Dev> msgInners) {
        this.msgInners = msgInners;
    }
}
