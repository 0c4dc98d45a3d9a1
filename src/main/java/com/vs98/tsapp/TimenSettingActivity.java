/*
 * Shows a list of fixed GMT offsets and keeps it in step with the device's time zone. Creation
 * sends 928, and the offset in the 929 reply is marked in the adapter and scrolled into view.
 * Confirm builds a time-zone struct with the adapter's selected offset and sends it as 944, and a
 * 945 reply closes the screen.
 */
package com.vs98.tsapp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.TimeZoneAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;

/**
 * The device's time zone: 928 asks for it (reply 929), a tapped row and confirm set it with 944
 * (reply 945).
 */
public class TimenSettingActivity extends BaseSettingActivity implements View.OnClickListener {
    /** {GMT offset in minutes, description}. */
    private static final int[][] ZONES = {
            {-720, R.string.tz_m1200}, {-660, R.string.tz_m1100}, {-600, R.string.tz_m1000},
            {-540, R.string.tz_m0900}, {-480, R.string.tz_m0800}, {-420, R.string.tz_m0700},
            {-360, R.string.tz_m0600}, {-300, R.string.tz_m0500}, {-240, R.string.tz_m0400},
            {-210, R.string.tz_m0330}, {-180, R.string.tz_m0300}, {-120, R.string.tz_m0200},
            {-60, R.string.tz_m0100}, {0, R.string.tz_0000}, {60, R.string.tz_p0100},
            {120, R.string.tz_p0200}, {180, R.string.tz_p0300}, {210, R.string.tz_p0330},
            {240, R.string.tz_p0400}, {270, R.string.tz_p0430}, {300, R.string.tz_p0500},
            {330, R.string.tz_p0530}, {345, R.string.tz_p0545}, {360, R.string.tz_p0600},
            {390, R.string.tz_p0630}, {420, R.string.tz_p0700}, {480, R.string.tz_p0800},
            {540, R.string.tz_p0900}, {570, R.string.tz_p0930}, {600, R.string.tz_p1000},
            {660, R.string.tz_p1100}, {720, R.string.tz_p1200}, {780, R.string.tz_p1300}};
    private TimeZoneAdapter adapter;
    private ListView timeList;

    @Override
    void setLayout() {
        setContentView(R.layout.activity_timen_setting);
    }

    @Override
    void initViews() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.time_setting);
        findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        timeList = (ListView) findViewById(R.id.time_list);
        // The adapter takes the ZONES pairs, whose offsets are in minutes, so {330, …} is GMT+5:30
        // (330 = 5×60 + 30).
        adapter = new TimeZoneAdapter(this, ZONES);
        timeList.setAdapter(adapter);
    }

    @Override
    protected void requestConfig() {
        requestSetting(928, null);
    }

    @Override
    public void onCfgMsg(String devId, int msgType, byte[] data) {
        switch (msgType) {
            case 929:
                CppStruct.SMsgAVIoctrlTimeZone zone = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlTimeZone.class);
                // A reply that can't be parsed leaves the list unchanged.
                if (zone == null) return;
                // selectByValue marks the row whose offset equals nGMTOffset and returns that
                // row's position, which is then scrolled to.
                int position = adapter.selectByValue(zone.nGMTOffset);
                // Redraws the rows so the new mark shows.
                adapter.notifyDataSetChanged();
                timeList.setSelection(position);
                break;
            case 945:
                // 945 counts as success without any check of its body.
                ToastUtils.showShortToast(R.string.set_ok);
                onSetSuccess();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
                // Only nGMTOffset is set on the struct here.
                CppStruct.SMsgAVIoctrlTimeZone zone = new CppStruct.SMsgAVIoctrlTimeZone();
                zone.nGMTOffset = adapter.getSelectedValue();
                // The outcome arrives as 945 in onCfgMsg.
                sendSetting(944, CppStruct.toBuffer(zone));
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }
}
