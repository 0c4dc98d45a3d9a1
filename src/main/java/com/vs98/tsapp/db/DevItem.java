/*
 * A plain Serializable record of a saved camera: its id, display name, login user and password,
 * when it was added, and whether it may be used. The record holds no logic. The only value it sets
 * itself is isAllow's starting value.
 */
package com.vs98.tsapp.db;

import java.io.Serializable;

/**
 * A stored camera: one row of the com_vs98_tsapp_db_DevItem table.
 */
public class DevItem implements Serializable {
    private int id;
    private String devID;
    private String devName;
    private String user;
    private String pass;
    /** When the device was added, in milliseconds. */
    private long time;
    /**
     * DeviceChecker stores 1 for allowed and 0 for not allowed. Starting at 1 means a new item
     * counts as allowed until a check sets it to 0.
     */
    private int isAllow = 1;
    private boolean checked;

    public DevItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsAllow() {
        return isAllow;
    }

    public void setIsAllow(int isAllow) {
        this.isAllow = isAllow;
    }

    @Override
    public String toString() {
        // pass is left out, so logging an item does not print the password. checked appears here
        // but has no getter or setter.
        return "DevItem{id=" + id + ", devID='" + devID + "', devName='" + devName + "', user='" + user
                + "', time=" + time + ", isAllow=" + isAllow + ", checked=" + checked + '}';
    }
}
