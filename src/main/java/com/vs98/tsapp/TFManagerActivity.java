/*
 * Manages the device's SD card. On creation it sends 2134 and fills the status line from the 2135
 * reply. The format button sends 896, and its 897 reply either closes the screen on success or
 * shows a failure toast. Replies arrive through onCfgMsg, which BaseSettingActivity calls only for
 * this device.
 */
package com.vs98.tsapp;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;

/**
 * The device's SD card: its state and space (2134, reply 2135), and formatting it (896, reply 897).
 */
public class TFManagerActivity extends BaseSettingActivity implements View.OnClickListener {
    private TextView statusText;

    @Override
    void setLayout() {
        setContentView(R.layout.activity_tf_manager);
    }

    @Override
    void initViews() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.tf_manager);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        findViewById(R.id.tf_format).setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.tf_status);
    }

    @Override
    protected void requestConfig() {
        requestSetting(2134, null);
    }

    @Override
    public void onCfgMsg(String devId, int msgType, byte[] data) {
        switch (msgType) {
            case 2135:
                CppStruct.SMsgAVIoctrlGetSDCardResp sd = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                // A reply that can't be parsed is ignored, leaving the status text as it was.
                if (sd == null) return;
                // Status 0 shows the no-card text, and any other status formats total and free
                // space into tf_space.
                if (sd.status == 0) {
                    statusText.setText(R.string.tfSet_noTf);
                } else {
                    statusText.setText(getString(R.string.tf_space, sd.total, sd.free));
                }
                break;
            case 897:
                CppStruct.SMsgAVIoctrlFormatExtStorageResp resp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlFormatExtStorageResp.class);
                // A reply that can't be parsed counts as a failure, as does any non-zero result.
                if (resp != null && resp.result == 0) {
                    ToastUtils.showShortToast(R.string.set_ok);
                    onSetSuccess();
                } else {
                    ToastUtils.showShortToast(R.string.configSSID_setFail);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tf_format:
                // No body is sent, and the outcome arrives later as 897.
                sendSetting(896, null);
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }
}
