/*
 * Configures the device's Wi-Fi. Creation sends 832, and each 833 reply parses one access point
 * and appends it to wifiAps, which the adapter shows. Tapping a network opens a dialog with its
 * SSID and a password field. Confirming with a non-empty password sends the SSID and password as
 * 834, and a 835 reply closes the screen.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.WifiApAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Wi-Fi: 832 lists the networks it sees (one 833 each); a tapped network and the
 * password typed for it go to the device with 834 (reply 835).
 */
public class WifiConfActivity extends BaseSettingActivity implements View.OnClickListener {
    /**
     * The adapter holds this same list, so appending and notifying shows new networks; a network
     * reported twice appears twice.
     */
    private final List<CppStruct.SWifiAp> wifiAps = new ArrayList<>();
    private WifiApAdapter adapter;

    @Override
    void setLayout() {
        setContentView(R.layout.activity_wifi_conf);
    }

    @Override
    void initViews() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.wifi_conf);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        RecyclerView apList = (RecyclerView) findViewById(R.id.wifi_ap_list);
        adapter = new WifiApAdapter(this);
        adapter.setWifiAps(wifiAps);
        adapter.setOnItemClickListener(new WifiApAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CppStruct.SWifiAp wifiAp) {
                showPasswordDialog(wifiAp.getSsid());
            }
        });
        apList.setLayoutManager(new LinearLayoutManager(this));
        apList.setAdapter(adapter);
    }

    private void showPasswordDialog(final String ssid) {
        View v = View.inflate(this, R.layout.input_ssid_pwd, null);
        ((EditText) v.findViewById(R.id.ap_wifi_ssid)).setText(ssid);
        final EditText pwdEdit = (EditText) v.findViewById(R.id.ap_user_wifi_pwd);
        // show() returns the dialog so the buttons in the custom view can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).show();
        v.findViewById(R.id.optCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.optSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed, so one made only of spaces counts as empty and is
                // refused with a toast while the dialog stays open.
                String pwd = pwdEdit.getText().toString().trim();
                if (pwd.isEmpty()) {
                    ToastUtils.showLongToast(R.string.no_null);
                    return;
                }
                CppStruct.SMsgAVIoctrlSetWifiReq req = new CppStruct.SMsgAVIoctrlSetWifiReq();
                req.setSsid(ssid);
                req.setPassword(pwd);
                // The dialog closes right after sending, and the result is known only when 835
                // arrives.
                sendSetting(834, CppStruct.toBuffer(req));
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void requestConfig() {
        requestSetting(832, null);
    }

    @Override
    public void onCfgMsg(String devId, int msgType, byte[] data) {
        switch (msgType) {
            case 833:
                CppStruct.SWifiAp ap = CppStruct.fromBuffer(data, CppStruct.SWifiAp.class);
                // An access point that can't be parsed is dropped.
                if (ap == null) return;
                wifiAps.add(ap);
                adapter.notifyDataSetChanged();
                break;
            case 835:
                // 835 counts as success without its body being read.
                ToastUtils.showShortToast(R.string.set_ok);
                onSetSuccess();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
