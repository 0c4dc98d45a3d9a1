package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;

import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.LoadingDialog;

/**
 * A device setting screen for the device in the extra "devID": it asks the device for the setting,
 * shows the replies and sends the changes. While shown it holds NetDevManager's single data
 * listener, taking only its own device's replies, and gives the listener back when it leaves.
 */
public abstract class BaseSettingActivity extends Activity implements NetDevManager.DataListener {
    protected NetDevManager netDevManager = NetDevManager.getInstance();
    protected NetDevManager.DeviceNode currentDev;
    private NetDevManager.DataListener previousListener;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDev = netDevManager.getDevice(getIntent().getStringExtra("devID"));
        setLayout();
        initViews();
        setupViews();
        requestConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        previousListener = netDevManager.getDataListener();
        netDevManager.setDataListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        netDevManager.setDataListener(previousListener);
    }

    @Override
    public void onData(String devId, int type, byte[] data) {
        if (currentDev != null && currentDev.getDevID().equals(devId)) {
            onCfgMsg(devId, type, data);
        }
    }

    abstract void setLayout();

    abstract void initViews();

    public void setupViews() {
    }

    protected void initData() {
    }

    /** Asks the device for the setting the screen shows (the password screen asks nothing). */
    protected void requestConfig() {
    }

    /** A reply from this screen's device. */
    public abstract void onCfgMsg(String devId, int msgType, byte[] data);

    protected boolean requestSetting(int msgType, byte[] body) {
        return netDevManager.sendIoCtrl(currentDev, msgType, body);
    }

    protected boolean sendSetting(int msgType, byte[] body) {
        return requestSetting(msgType, body);
    }

    /** The device took the change: the screen is done. */
    protected void onSetSuccess() {
        finish();
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showDialog(10000);
    }

    protected String getDevUser() {
        return currentDev.getUser();
    }

    protected String getDevPass() {
        return currentDev.getPass();
    }

    protected void setDevItem(DevItem item) {
        currentDev.setUser(item.getUser());
        currentDev.setPass(item.getPass());
    }
}
