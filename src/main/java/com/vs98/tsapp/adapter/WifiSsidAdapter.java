/*
 * Lists Wi-Fi SSIDs by writing each item's text form into the wifi_ssid view of the row layout
 * passed in.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;

import com.vs98.tsapp.R;

public class WifiSsidAdapter extends SimpleListAdapter {
    public WifiSsidAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, Object data) {
        if (viewHolder != null){
            // The cast holds because SimpleListAdapter always creates its inner ViewHolder.
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.findView(R.id.wifi_ssid);
            holder.setTextById(R.id.wifi_ssid,data.toString());
        }
    }
}
