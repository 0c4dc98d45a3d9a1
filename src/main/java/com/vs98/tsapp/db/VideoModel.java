package com.vs98.tsapp.db;

/**
 * A local recording: one row of com_vs98_tsapp_db_VideoModel. FilePath is its thumbnail.
 */
public class VideoModel {
    public int id;
    public String FilePath;
    public String VideoPath;
    /** Milliseconds when the recording started. */
    public long time;
    /** Whole days since the epoch, time / 1000 / 24 / 3600. */
    public int date;
    public int type;
}
