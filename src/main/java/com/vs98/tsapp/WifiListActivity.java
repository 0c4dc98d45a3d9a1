/*
 * Shows the phone's latest Wi-Fi scan results in a list, and a tap on an entry opens SSIDActivity
 * with that network's SSID, BSSID and frequency. The innerConf flag from this screen's own intent
 * is passed on unchanged. initViews creates the adapter that initData fills, so initViews must run
 * before initData.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.adapter.SimpleListAdapter;
import com.vs98.tsapp.adapter.WifiScanAdapter;

/**
 * Reached while the phone is on a camera's "IPcam" hotspot: lists the Wi-Fi networks the phone
 * sees, and the chosen one goes on to SSIDActivity for its password.
 */
public class WifiListActivity extends TsclientBaseActivity {
    private WifiScanAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.Wifi_perzhi);
    }

    @Override
    public void initViews() {
        RecyclerView list = findView(R.id.wifi_scan_list);
        adapter = new WifiScanAdapter(R.layout.wifi_list_item);
        adapter.setListener(new SimpleListAdapter.ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(ScanResult result, View view) {
                Intent intent = new Intent(WifiListActivity.this, SSIDActivity.class);
                // When this screen was opened without innerConf, the next screen gets true.
                intent.putExtra("innerConf", getIntent().getBooleanExtra("innerConf", true));
                intent.putExtra("SSID", result.SSID);
                intent.putExtra("BSSID", result.BSSID);
                // ScanResult gives the frequency in MHz, so it tells the 2.4 GHz and 5 GHz bands
                // apart.
                intent.putExtra("frequency", result.frequency);
                startActivity(intent);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns what the system's last scan found and does not start a new scan,
        // so the list can be out of date or empty.
        adapter.setItems(wifi.getScanResults());
        // Makes the RecyclerView rebind every row from the new items.
        adapter.notifyDataSetChanged();
    }
}
