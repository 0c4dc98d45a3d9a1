/*
 * Carries one local video's thumbnail path, file path, selection flag, type and time between
 * screens as a Parcelable. The Parcel constructor reads the six fields in the order writeToParcel
 * writes them, so a field added to one must be added at the same place in the other.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video in the local media grid: its thumbnail, its file and when it was recorded. Passed to
 * LocalPlayBackActivity as the extra "GLdata".
 */
public class VideoImageBean implements Parcelable {
    public int id;
    public String str_imagePath;
    public boolean isSelect;
    public int type;
    public String video_path;
    public long time;

    public VideoImageBean(int id, String str_imagePath, boolean isSelect, int type, String video_path, long time) {
        this.id = id;
        this.str_imagePath = str_imagePath;
        this.isSelect = isSelect;
        this.type = type;
        this.video_path = video_path;
        this.time = time;
    }

    protected VideoImageBean(Parcel in) {
        // The boolean travels as a single byte, so any non-zero byte reads back as true.
        this(in.readInt(), in.readString(), in.readByte() != 0, in.readInt(), in.readString(), in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(str_imagePath);
        // Parcel is given one byte for the flag, 1 for selected and 0 for not.
        dest.writeByte(isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(type);
        dest.writeString(video_path);
        dest.writeLong(time);
    }

    /**
     * Android finds this by the name CREATOR, so it must stay public, static and final.
     */
    public static final Creator<VideoImageBean> CREATOR = new Creator<VideoImageBean>() {
        @Override
        public VideoImageBean createFromParcel(Parcel source) {
            return new VideoImageBean(source);
        }

        @Override
        public VideoImageBean[] newArray(int size) {
            return new VideoImageBean[size];
        }
    };
}
