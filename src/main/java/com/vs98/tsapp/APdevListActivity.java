/*
 * Lists the hotspot names a device reports and sends the device the name and password the user
 * picks. initData reads the "devID" extra and sends request 832. Each reply that reaches onData
 * with code 833 is parsed as an SWifiAp, its name is added once to ssids, and the adapter is
 * notified. Tapping a row opens showSsidDialog, and confirming a non-empty password calls
 * setWifiCredentials, which sends ioctl 834 to the same devId. onData uses ssids and ssidAdapter,
 * which initViews creates.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.SimpleListAdapter;
import com.vs98.tsapp.adapter.WifiSsidAdapter;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows hotspot names for the device in devId and sends the chosen name and password to it. The
 * list ssids is shared between the adapter and onData.
 */
public class APdevListActivity extends TsclientBaseActivity implements NetDevManager.DataListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_apdev_list;
    }

    private RecyclerView ssidRecycler;
    private WifiSsidAdapter ssidAdapter;
    private List<String> ssids;
    /**
     * Target of both the hotspot request in initData and the credential send in
     * setWifiCredentials; it stays null when the extra is missing.
     */
    private String devId;
    private NetDevManager manager = NetDevManager.getInstance();

    // 显示输入热点密码对话框
    public void showSsidDialog(final String ssid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(APdevListActivity.this);
        View v = layoutInflater.inflate(R.layout.input_ssid_pwd, null, false);

        final EditText apSsidEdit = (EditText) v.findViewById(R.id.ap_wifi_ssid);
        final EditText apPwdEdit = (EditText) v.findViewById(R.id.ap_user_wifi_pwd);
        TextView optCancel = (TextView) v.findViewById(R.id.optCancel);
        TextView optSure = (TextView) v.findViewById(R.id.optSure);

        // The name field is only shown: the OK handler sends the ssid argument, so edits typed
        // into apSsidEdit are not sent.
        apSsidEdit.setText(ssid);
        builder.setView(v);
        final AlertDialog dialog = builder.show();

        optCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        optSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a password of only spaces count as empty; in that case a toast
                // appears and the dialog stays open.
                String pwd = apPwdEdit.getText().toString().trim();
                if (pwd == null || pwd.isEmpty()) {
                    ToastUtils.showLongToast(R.string.no_null);
                    return;
                } else {
                    setWifiCredentials(ssid, pwd);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Packs the pair into SMsgAVIoctrlSetWifiReq and sends it as ioctl 834. The success toast
     * shows only when sendIoCtrl returns true; on false nothing is shown, and the caller closes
     * the dialog either way.
     */
    private void setWifiCredentials(String ssid, String pwd){
        CppStruct.SMsgAVIoctrlSetWifiReq wireReq = new CppStruct.SMsgAVIoctrlSetWifiReq();
        wireReq.setSsid(ssid);
        wireReq.setPassword(pwd);
        // 发送过去
        boolean ret = manager.sendIoCtrl(devId, 834, CppStruct.toBuffer(wireReq));
        if(ret){
            ToastUtils.showLongToast(R.string.set_ok);
        }
    }

    @Override
    public void onData(String id, int what, byte[] buffer) {

        switch (what) {
            case 833:  // 热点数据
                CppStruct.SWifiAp apInfo = CppStruct.fromBuffer(buffer, CppStruct.SWifiAp.class);
                // The contains check keeps names unique: two 833 replies that both name "home"
                // give one row, though the adapter is notified each time.
                if (!ssids.contains(apInfo.getSsid())) {
                    ssids.add(apInfo.getSsid());
                }
                ssidAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void initTitle() {
        super.setTitleText(R.string.connect_dev);
    }

    @Override
    public void initViews() {
        ssidRecycler = (RecyclerView) findViewById(R.id.ap_ssid_rec);

        // This activity becomes the manager's data listener, so replies reach onData.
        manager.setDataListener(this);

        ssids = new ArrayList<>();
        ssidAdapter = new WifiSsidAdapter(R.layout.wifi_list_item);
        // 添加点击监听器
        ssidAdapter.setListener(new SimpleListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object o, View v) {
                // The string form of the tapped item is used as the hotspot name.
                showSsidDialog(o.toString());
            }
        });
        // The adapter is given the same list object that onData appends to before calling
        // refresh().
        ssidAdapter.setItems(ssids);
        ssidRecycler.setAdapter(ssidAdapter);
        ssidRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        devId = getIntent().getStringExtra("devID");
        // Without a non-empty "devID" extra nothing is requested, and the list stays empty.
        if (devId != null && !devId.isEmpty()) {
            // Sends request 832 with no payload. onData acts only on replies with code 833.
            manager.sendMsg(devId, 832, null);
        }
    }

}
