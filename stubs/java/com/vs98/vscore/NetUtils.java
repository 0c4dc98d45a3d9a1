package com.vs98.vscore;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tutk.IOTC.Camera;

/**
 * Stand-in for the maker's LAN module (vscore NetUtils): LAN search and LAN Wi-Fi setup, answered
 * by the stand-in cameras (com.tutk.IOTC.Camera) that the settings file puts on the LAN.
 */
public class NetUtils {

    public interface CBScanEvent {
        void onEvent(String uid, String name, int version, String ip, String mac, int mask, int status);
    }

    private static volatile boolean searching;

    /**
     * Reports each camera on the LAN (version: 2 a panorama camera, 1 any other camera, 3 would be an
     * NVR; mask 6, status 2),
     * then blocks until ms have passed or lanSearchStop is called.
     */
    public static void lanSearchStart(String bcast, int ms, CBScanEvent cb) {
        searching = true;
        for (Camera cam : Camera.onLan()) {
            int h = cam.uid.hashCode();
            String mac = String.format("00:0C:%02X:%02X:%02X:%02X", h >>> 24, h >> 16 & 255, h >> 8 & 255, h & 255);
            cb.onEvent(cam.uid, cam.name, cam.devType == 2 ? 2 : 1, cam.ip, mac, 6, 2);
        }
        for (long end = System.currentTimeMillis() + ms; searching && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        searching = false;
    }

    public static void lanSearchStop() {
        searching = false;
    }

    /** The broadcast address of the phone's Wi-Fi network. */
    public static String getBroadcastAddr(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = dhcp == null ? -1 : (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return (broadcast & 255) + "." + (broadcast >> 8 & 255) + "." + (broadcast >> 16 & 255) + "." + (broadcast >>> 24);
    }

    /** Hands the network to the cameras on the LAN; >= 0 when one took it. */
    public static int lanSetWifiParam(String bcast, int ms, String ssid, String pwd) {
        return Camera.setWifi(ssid, pwd) > 0 ? 0 : -1;
    }
}
