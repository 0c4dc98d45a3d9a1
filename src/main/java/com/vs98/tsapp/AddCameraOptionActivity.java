/*
 * Lets the user choose between two camera setup paths based on the phone's current Wi-Fi. onResume
 * registers a WiFiStateService receiver for WIFI_STATE_CHANGED. Its callbacks record ssid, bssid
 * and frequency and switch between the no-Wi-Fi panel and the two option panels. IntranetAction
 * and QRAction read those fields to build the Intent for SSIDActivity or WifiListActivity, so a
 * callback must have set ssid before either button is used.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.vs98.tsapp.server.WiFiStateService;

public class AddCameraOptionActivity extends TsclientBaseActivity {

    /**
     * ssid keeps the raw WifiInfo value, including its quotes, which both actions strip.
     */
    private String ssid, bssid;
    /**
     * Stays 0 on platforms below Lollipop, where the callback does not read it.
     */
    private int frequency;
    private WiFiStateService wifiStateService;
    private RelativeLayout noWifiLayout;
    private RelativeLayout optionOneLayout;
    private RelativeLayout optionTwoLayout;

    public void IntranetAction(View view) {
        Intent intent = new Intent();
        // true marks the intranet path; QRAction sends false to the same target.
        intent.putExtra("innerConf", true);
        intent.putExtra("frequency",frequency);
        intent.setClass(this, SSIDActivity.class);
        if(ssid.length()>0){
            // Removes the first and last character, the quotes WifiInfo puts around a plain
            // network name. For example, "\"home\"" becomes home. ssid itself keeps its quotes.
            String name = ssid.substring(1, ssid.length()-1);
            intent.putExtra("BSSID", bssid);
            intent.putExtra("SSID", name);
            // Names starting with "IPcam" go to WifiListActivity. All other names, and no
            // network at all (the name is typed there), go to SSIDActivity.
            if (name.startsWith("IPcam")) {
                intent.setClass(this, WifiListActivity.class);
            }
        }
        startActivity(intent);
    }

    public void QRAction(View view) {
        Intent intent = new Intent();
        intent.putExtra("innerConf", false);
        intent.putExtra("frequency", frequency);
        intent.setClass(this, SSIDActivity.class);
        // Strips the quotes the same way as IntranetAction but has no IPcam check, so this path
        // always opens SSIDActivity.
        if(ssid.length()>0){
            intent.putExtra("SSID", ssid.substring(1, ssid.length()-1));
            intent.putExtra("BSSID", bssid);
        }
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera_option;
    }

    @Override
    public void initTitle() {
        super.setTitleText(R.string.wifi_conf);
    }

    @Override
    public void initViews() {

        noWifiLayout = (RelativeLayout)findViewById(R.id.no_wifi_view);
        optionOneLayout = (RelativeLayout) findViewById(R.id.option_one);
        optionTwoLayout = (RelativeLayout) findViewById(R.id.option_two);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered by the most recent onResume.
        unregisterReceiver(wifiStateService);
        wifiStateService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 避免重复注册广播接收器
        if (wifiStateService != null) {
            unregisterReceiver(wifiStateService);
        }
        wifiStateService =  new WiFiStateService(new WiFiStateService.WiFiStateCB() {
            @Override
            public void onWifiClosed() {
                noWifiLayout.setVisibility(View.VISIBLE);
                optionOneLayout.setVisibility(View.GONE);
                optionTwoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onWifiConnected(WifiInfo info) {
                ssid = info.getSSID();
                bssid = info.getBSSID();
                // getFrequency exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    frequency = info.getFrequency();
                }
                noWifiLayout.setVisibility(View.GONE);
                optionOneLayout.setVisibility(View.VISIBLE);
                optionTwoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWifiOpened() {
                ssid = ""; // joined to no network
                noWifiLayout.setVisibility(View.GONE);
                optionOneLayout.setVisibility(View.VISIBLE);
                optionTwoLayout.setVisibility(View.VISIBLE);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(wifiStateService, filter);
    }
}
