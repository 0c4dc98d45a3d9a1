/*
 * Device settings menu. initViews wires each row to onClick, and onClick opens the matching
 * sub-screen, forwarding the "devID" extra this activity was started with. The Wi-Fi configuration
 * row is shown or hidden based on the capacity NetDevManager reports for the device and on the
 * phone's current SSID. That same check sets isIpcam, which onClick later uses to choose between
 * APdevListActivity and WifiConfActivity.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftTitle;
    private RelativeLayout wifiConfLayout, recordLayout;
    private RelativeLayout baojinLayout;
    private RelativeLayout soundLayout;
    private RelativeLayout tfManagerLayout;
    private RelativeLayout timeSettingLayout;
    private RelativeLayout passwordManagerLayout;
    private RelativeLayout firmwareManagerLayout;
    private LinearLayout rightTitleLayout;
    /**
     * True only when initViews finds a manufacture-0, older-version device while the phone's SSID
     * starts with "IPcam"; otherwise it stays false and the Wi-Fi row opens WifiConfActivity.
     */
    private boolean isIpcam;


    @Override
    void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title1);
        recordLayout = (RelativeLayout) findViewById(R.id.record);
        wifiConfLayout = (RelativeLayout) findViewById(R.id.wifiConf);
        wifiConfLayout.setOnClickListener(this);
        titleText.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        rightTitleLayout = (LinearLayout) findViewById(R.id.iv_right_title);

        rightTitleLayout.setOnClickListener(this);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        Drawable img_left = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables draws using the drawable's bounds, so they are set here to a
        // quarter of the intrinsic size, e.g. 96x96 becomes 24x24.
        img_left.setBounds(0, 0, img_left.getIntrinsicWidth() / 4, img_left.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(img_left, null, null, null);
        leftTitle.setOnClickListener(this);
        baojinLayout = (RelativeLayout) findViewById(R.id.baojin);
        baojinLayout.setOnClickListener(this);
        soundLayout = (RelativeLayout) findViewById(R.id.sound);
        soundLayout.setOnClickListener(this);
        tfManagerLayout = (RelativeLayout) findViewById(R.id.tf_manager);
        tfManagerLayout.setOnClickListener(this);
        timeSettingLayout = (RelativeLayout) findViewById(R.id.time_setting);
        timeSettingLayout.setOnClickListener(this);
        passwordManagerLayout = (RelativeLayout) findViewById(R.id.password_manager);
        passwordManagerLayout.setOnClickListener(this);
        firmwareManagerLayout = (RelativeLayout) findViewById(R.id.firmware_manager);
        firmwareManagerLayout.setOnClickListener(this);


        // Hidden but still clickable in code; its id has no case in onClick, so clicks reach the
        // default branch and do nothing.
        rightTitleLayout.setVisibility(View.INVISIBLE);
        rightTitleLayout.setOnClickListener(this);
        titleText.setText(R.string.dev_set);
        titleText.setOnClickListener(this);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports a known SSID wrapped in double quotes; the check below strips the first
        // and last characters before matching.
        String ssid = wifiManager.getConnectionInfo().getSSID();

        // If the device is unknown or reports no capacity, the Wi-Fi row keeps its layout
        // visibility and isIpcam stays false.
        NetDevManager.DeviceNode node = NetDevManager.getInstance().getDevice(getIntent().getStringExtra("devID"));
        CppStruct.SMsgAVIoctrlGetCapacityResp resp = null;
        if (null != node) {
            resp = node.getCapacity();
        }

        if (null != resp) {
            // Stays 0 when the version string does not parse as a long, which places such a device
            // below the threshold.
            long version = 0;
            try {
                version = Long.valueOf(resp.getVersion());
            } catch (Exception e) {
            }
            // Only manufacture 0 with a version below the fixed threshold depends on the SSID;
            // e.g. manufacture 0 with an unparsable version (0) goes to the SSID check, while any
            // other manufacture always shows the row.
            if (resp.manufacture == 0 && version < 20171128000000L) {
                // E.g. SSID "\"IPcam01\"" becomes "IPcam01", which matches, so the row is shown
                // and later opens APdevListActivity.
                if (ssid.substring(1, ssid.length() - 1).startsWith("IPcam")) {
                    wifiConfLayout.setVisibility(View.VISIBLE);
                    isIpcam = true;
                } else {
                    wifiConfLayout.setVisibility(View.GONE);
                }
            } else {
                wifiConfLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_settings);
    }

    public void applyActivityAnim() {
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        Class newActivity = null;
        Intent intent = new Intent();
        // Copies the devID extra unchanged into every sub-screen intent, so each target reads the
        // same device.
        intent.putExtra("devID", getIntent().getSerializableExtra("devID"));
        switch (v.getId()) {
            case R.id.record:
                newActivity = RecordActivity.class;
                break;
            case R.id.wifiConf:
                if (isIpcam) {
                    newActivity = APdevListActivity.class;
                } else {
                    newActivity = WifiConfActivity.class;
                }
                break;
            case R.id.baojin:
                newActivity = BaojinActivity.class;
                break;
            case R.id.sound:
                newActivity = SoundSettingActivity.class;
                break;
            case R.id.tf_manager:
                newActivity = TFManagerActivity.class;
                break;
            case R.id.time_setting:
                newActivity = TimenSettingActivity.class;
                break;
            case R.id.password_manager:
                newActivity = PasswdManagerActivity.class;
                break;
            case R.id.firmware_manager:
                newActivity = FWManagerActivity.class;
                break;
            case R.id.tv_left_title:
                // Back and the default case return before startActivity, so newActivity is never
                // null when setClass runs.
                goBack(); return;
            default:
                return;
        }
        intent.setClass(this, newActivity);
        startActivity(intent);
        // Called right after startActivity so the custom transition replaces the default one for
        // this launch.
        applyActivityAnim();
    }
}
