/*
 * Holds one device found on the LAN and carries it between screens as a Parcelable. writeToParcel
 * writes uid, name, version, ip and mac in that order, and the Parcel constructor reads them back
 * in the same order, so the two must always change together.
 */
package com.vs98.tsapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera found by the LAN search. Passed on as the extra "find". version is the device type
 * (3 is an NVR).
 */
public class SearchDevList implements Parcelable {
    private String uid;
    private String name;
    private int version;
    private String ip;
    private String mac;

    public SearchDevList(String uid, String name, int version, String ip, String mac) {
        this.uid = uid;
        this.name = name;
        this.version = version;
        this.ip = ip;
        this.mac = mac;
    }

    protected SearchDevList(Parcel in) {
        // Java evaluates arguments left to right, so these reads run in exactly the order
        // writeToParcel wrote the values.
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
    }

    public String getDevIDName() {
        return uid;
    }

    public String getDevIPAddr() {
        return ip;
    }

    public int getDevType() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(version);
        dest.writeString(ip);
        dest.writeString(mac);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild instances, so it must stay
     * public, static and final.
     */
    public static final Creator<SearchDevList> CREATOR = new Creator<SearchDevList>() {
        @Override
        public SearchDevList createFromParcel(Parcel source) {
            return new SearchDevList(source);
        }

        @Override
        public SearchDevList[] newArray(int size) {
            return new SearchDevList[size];
        }
    };
}
