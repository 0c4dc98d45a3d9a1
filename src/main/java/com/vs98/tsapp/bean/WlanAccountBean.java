/*
 * A plain holder for one remembered Wi-Fi password, keyed by SSID, with the access point's BSSID
 * alongside it.
 */
package com.vs98.tsapp.bean;

/**
 * A Wi-Fi network's remembered password, one row per SSID.
 */
public class WlanAccountBean {
    private int id;
    private String ssid;
    private String pwd;
    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
