/*
 * Reads the Wi-Fi state extra from each broadcast and maps it to at most one callback. Only the
 * disabled and enabled states call anything; enabling, disabling and unknown are ignored. When
 * Wi-Fi is enabled, the current connection info decides between connected and merely opened.
 */
package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Receives the phone's Wi-Fi on/off changes and tells the screen whether Wi-Fi is off, on, or on
 * and connected to a network.
 */
public class WiFiStateService extends BroadcastReceiver {
    public interface WiFiStateCB {
        void onWifiClosed();

        void onWifiConnected(WifiInfo info);

        void onWifiOpened();
    }

    private final WiFiStateCB callback;

    public WiFiStateService(WiFiStateCB callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra defaults to UNKNOWN and so calls nothing.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            callback.onWifiClosed();
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // A network id of -1 means no configured network is joined, so Wi-Fi is on but not
            // connected.
            if (info != null && info.getNetworkId() != -1) {
                callback.onWifiConnected(info);
            } else {
                callback.onWifiOpened();
            }
        }
    }
}
