package com.vs98.tsapp.bean;

/**
 * One recording on the playback time scale, in seconds of the day.
 */
public class TimeDistance {
    public long startTime;
    public long endTime;
    public boolean isAlarm;
}
