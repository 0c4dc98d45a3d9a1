/*
 * Shows the device's firmware version from the capacity reply cached on the device node, without
 * sending any request; the back title button leaves the screen.
 */
package com.vs98.tsapp;

import android.view.View;
import android.widget.TextView;

import com.vs98.tsapp.manager.tutk.CppStruct;

/**
 * The device's firmware version, as its capacity reply (2177) gave it at login.
 */
public class FWManagerActivity extends BaseSettingActivity implements View.OnClickListener {

    @Override
    void setLayout() {
        setContentView(R.layout.activity_fw_manager);
    }

    @Override
    void initViews() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.firmware_manager);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        CppStruct.SMsgAVIoctrlGetCapacityResp capacity = currentDev.getCapacity();
        // When getCapacity returns null, the version view keeps the text its layout gives it.
        if (capacity != null) {
            ((TextView) findViewById(R.id.fw_version)).setText(capacity.getVersion());
        }
    }

    /**
     * No request is sent, so there is no reply to handle.
     */
    @Override
    public void onCfgMsg(String devId, int msgType, byte[] data) {
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
