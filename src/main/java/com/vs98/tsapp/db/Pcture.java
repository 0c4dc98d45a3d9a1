package com.vs98.tsapp.db;

/**
 * A snapshot taken from live view or playback: one row of com_vs98_tsapp_db_Pcture.
 */
public class Pcture {
    public int id;
    public String FilePath;
    /** Milliseconds when it was taken. */
    public long time;
    /** Whole days since the epoch, time / 1000 / 24 / 3600. */
    public int date;
    /** The view type of the picture, -1 when unknown. */
    public int type = -1;
}
