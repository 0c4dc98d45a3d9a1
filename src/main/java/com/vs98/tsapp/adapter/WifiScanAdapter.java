/*
 * Shows Android ScanResult items through SimpleListAdapter. It reuses the Wi-Fi row layout, hides
 * the signal icon and shows only each result's SSID.
 */
package com.vs98.tsapp.adapter;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.R;

public class WifiScanAdapter extends SimpleListAdapter {
    /**
     * Create adapter with layout
     *
     * @param layout the scan item layout
     */
    public WifiScanAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
        if (holder != null) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.findView(R.id.wifi_ssid);

            // Scan rows show no signal strength, so the icon view shared with WifiApAdapter's
            // layout is hidden.
            viewHolder.findView(R.id.wifi_sigin_img).setVisibility(View.GONE);
            // Every data item must be a ScanResult, or this cast throws ClassCastException.
            ScanResult result = (ScanResult) data;
            viewHolder.setTextById(R.id.wifi_ssid, result.SSID);
        }
    }
}
