/*
 * A plain Serializable holder for one alarm push: the sending device's uid, the event's time and
 * type, the alert and sound of the notification, and the os and ip it came with.
 */
package com.vs98.tsapp.bean;

import java.io.Serializable;

/**
 * A push alarm message, stored in com_vs98_tsapp_bean_custom_content. uid is the device's devID.
 */
public class custom_content implements Serializable {
    private int id;
    private String os;
    private String ip;
    private String uid;
    private String alert;
    private String sound;
    /** Seconds since the epoch. */
    private int event_time;
    private String event_type;

    public void setOs(String os) {
        this.os = os;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    /**
     * Multiplying this int by 1000 in int arithmetic overflows for present-day times. Widen it
     * first, as in 1000L * getEvent_time(), before comparing it with millisecond clocks.
     */
    public int getEvent_time() {
        return event_time;
    }

    public void setEvent_time(int event_time) {
        this.event_time = event_time;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }
}
