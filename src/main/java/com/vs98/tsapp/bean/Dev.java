/*
 * Parcelable record of one device entry: an id, a checked flag, time, day and hour strings, a
 * type, uuid, device name, a Clallin int and a pic string. writeToParcel and the Parcel
 * constructor write and read the fields in the same fixed order, and CREATOR uses that constructor
 * to rebuild an instance. toString prints every field for logging.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Dev implements Parcelable{
    private int id;
    /**
     * The checked state also travels through the Parcel, so a selection survives being passed
     * between components.
     */
    private boolean ischecked;
    private String time;
    private String day;

    private String hour;
    private int type;
    private String uuid;
    private String devName;
    private int Clallin;

    private String pic;

    public Dev() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public int getClallin() {
        return Clallin;
    }

    public void setClallin(int clallin) {
        Clallin = clallin;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        return "Dev{" +
                "id=" + id +
                ", ischecked=" + ischecked +
                ", time='" + time + '\'' +
                ", day='" + day + '\'' +
                ", hour='" + hour + '\'' +
                ", type=" + type +
                ", uuid='" + uuid + '\'' +
                ", devName='" + devName + '\'' +
                ", Clallin=" + Clallin +
                ", pic='" + pic + '\'' +
                '}';
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout. A new field must be added at the same position here and
        // in Dev(Parcel), or every value after it is read into the wrong field. Parcel's
        // writeString accepts null, and readString returns null for it.
        dest.writeInt(this.id);
        // The boolean is stored as a byte, 1 or 0. On reading, any nonzero byte becomes true.
        dest.writeByte(this.ischecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.time);
        dest.writeString(this.day);
        dest.writeString(this.hour);
        dest.writeInt(this.type);
        dest.writeString(this.uuid);
        dest.writeString(this.devName);
        dest.writeInt(this.Clallin);
        dest.writeString(this.pic);
    }

    /**
     * Used only by CREATOR. It must read exactly in the order writeToParcel writes.
     */
    protected Dev(Parcel in) {
        this.id = in.readInt();
        this.ischecked = in.readByte() != 0;
        this.time = in.readString();
        this.day = in.readString();
        this.hour = in.readString();
        this.type = in.readInt();
        this.uuid = in.readString();
        this.devName = in.readString();
        this.Clallin = in.readInt();
        this.pic = in.readString();
    }

    public static final Creator<Dev> CREATOR = new Creator<Dev>() {
        @Override
        public Dev createFromParcel(Parcel source) {
            return new Dev(source);
        }

        @Override
        public Dev[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcelable.Creator needs when
            // arrays of Dev are unparcelled.
            return new Dev[size];
        }
    };
}
