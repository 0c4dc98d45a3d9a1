/*
 * Registers itself for connectivity broadcasts on the given context and turns each broadcast into
 * listener calls: a disconnect, or a connect followed by a call naming Wi-Fi or mobile data.
 * register() must come before unregister(), because unregistering a receiver that is not
 * registered throws.
 */
package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a screen when the phone's network connects (and whether by Wi-Fi or mobile data) or drops,
 * between register() and unregister().
 */
public class NetworkBroadcastReceiverHelper extends BroadcastReceiver {
    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onWiFiConnected();

        void onMobConnected();

        void onDisConnected();
    }

    private final Context context;
    private final OnNetworkStateChangedListener listener;

    public NetworkBroadcastReceiverHelper(Context context, OnNetworkStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, counts as disconnected, the same as
        // a network that is present but not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            listener.onDisConnected();
            return;
        }
        // onConnected fires for every connected network type, before the type-specific call. A
        // type that is neither Wi-Fi nor mobile, such as Ethernet, gets only onConnected.
        listener.onConnected();
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            listener.onWiFiConnected();
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            listener.onMobConnected();
    }
}
