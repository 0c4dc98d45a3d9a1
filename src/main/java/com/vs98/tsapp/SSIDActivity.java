/*
 * Collects a Wi-Fi name and password and hands them on for device setup. The SSID, BSSID and
 * frequency come from the launching intent, and a password stored for that SSID is filled in from
 * the local database; a 5 GHz frequency disables the next button. On next, the pair is saved to
 * the database. It is then either sent over the LAN on a background thread while the handler
 * counts down in the wait dialog, or passed to ShareActivity. configResult is written by that
 * thread and read by the handler when the countdown ends.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class SSIDActivity extends TsclientBaseActivity implements View.OnClickListener {

    EditText pwdEdit;
    EditText ssidEdit;
    Button nextButton;
    TextView not5GText;
    Button jumpButton;
    List<String> ssidList = new ArrayList<>();
    String ssid;
    String password;
    String bssid;
    int frequency;
    private LoadingDialog waitDialog;
    /**
     * A value below 0 means failure. It is reset to -1 before each attempt, so it stays negative
     * if the thread hasn't returned by the end of the countdown.
     */
    private int configResult = -1;
    private boolean innerConf;
    // seconds left while waiting for the device to take the Wi-Fi settings
    private int countdown = 15;
    /**
     * Messages 1 and 3 form a one-second loop: 3 lowers countdown and shows it, and 1 checks it.
     * Starting from 15, the dialog shows 14 down to -1, then 1 sends 2, about 16 seconds after the
     * start. Message 2 closes the dialog and reads configResult: below 0 shows the failure toast,
     * otherwise AddMethodActivity opens.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    if (countdown<0)
                    {
                        handler.sendEmptyMessage(2);
                    }else {
                        handler.sendEmptyMessageDelayed(3,1000L);
                    }
                    break;
                case 2:
                    waitDialog.dismissDialog();
                    if (configResult<0)
                    {
                        ToastUtils.showShortToast(R.string.configSSID_setFail);
                    }else if (configResult>=0)
                    {
                        startActivity(new Intent(SSIDActivity.this,AddMethodActivity.class));
                    }
                    break;
                case 3:
                    waitDialog.setMessage(String.format(getString(R.string.configSSID_netCheckOut),--countdown));
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Frequencies strictly between 4900 and 5900 are treated as 5 GHz. For example, 5180 shows the
     * not-supported hint and removes the next button's click listener, while 2437 hides the hint
     * and restores the listener.
     */
    private void updateBandHint() {
        if (frequency>4900&&frequency<5900)
        {
            not5GText.setVisibility(View.VISIBLE);
            nextButton.setBackgroundResource(R.drawable.bg_type_select);
            nextButton.setOnClickListener(null);
        }else{
            not5GText.setVisibility(View.GONE);
            nextButton.setBackgroundResource(R.drawable.reboot_selector_btn);
            nextButton.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds ssidList from every stored account, in the order findAll returns them.
     */
    private void refreshSsidList() {
        ssidList.clear();
        List<WlanAccountBean> accounts = loadAllAccounts();
        for (WlanAccountBean account : accounts) {
            ssidList.add(account.getSsid());
        }
    }

    /**
     * Prefills the SSID from the intent and, when an account with that SSID is stored, its
     * password.
     */
    private void fillFields() {
        WlanAccountBean account = findAccount(ssid);
        if (account != null) {
            pwdEdit.setText(account.getPwd());
        }
        ssidEdit.setText(ssid);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ssid;
    }



    /**
     * Looks up the first stored account whose ssid column equals ssid; a null or empty ssid
     * returns null without a query. If the query throws, the blank bean made beforehand is
     * returned, so callers get an account with no fields set rather than null.
     */
    public WlanAccountBean findAccount(String ssid) {
        if (ssid ==null||ssid.isEmpty())
        {
            return null;
        }
        DbUtils db = DBHelper.getInstance(SSIDActivity.this);
        WlanAccountBean wlanAccount = new WlanAccountBean();
        try {
            wlanAccount = db.findFirst(Selector.from(WlanAccountBean.class)
                    .where("ssid", "=",ssid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wlanAccount;

    }
    @Override
    public void initViews() {
        pwdEdit = (EditText) findView(R.id.edit_user_wifi_pwd);
        ssidEdit = (EditText) findView(R.id.edit_wifi_ssid);
        nextButton = (Button) findView(R.id.wifi_perzi_next);
        not5GText = (TextView) findView(R.id.not_support5G_tv);
        nextButton.setOnClickListener(this);
        jumpButton = (Button) findView(R.id.wifi_perzi_jump);
        jumpButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.setTitleText(R.string.Wifi_perzhi);
        jumpButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        waitDialog = new LoadingDialog(this);
        String pass = getResources().getString(R.string.set_inputPass);
        SpannableString hint = new SpannableString(pass);
        AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(12,true);
        // The hint is drawn at 12dp whatever the field's text size.
        hint.setSpan(hintSize,0,hint.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwdEdit.setHint(hint);

    }

    @Override
    public void initIntentData() {
        ssid = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        frequency = getIntent().getIntExtra("frequency", 0);
        innerConf = getIntent().getBooleanExtra("innerConf",false);
        // Runs after the intent extras are read, since both calls use ssid and frequency.
        fillFields();
        updateBandHint();
    }

    /**
     * Stores the current ssid, password and bssid. An account found by ssid is reused so
     * saveOrUpdate acts on its stored row; otherwise a new bean is saved. The password field, not
     * the edit text, is what ends up stored, so it must be set first, as onClick does.
     */
    public void saveAccount() {
        DbUtils dbUtils = DBHelper.getInstance(SSIDActivity.this);
        WlanAccountBean wlanAccount = findAccount(ssid);
        if(wlanAccount!=null){
            wlanAccount.setPwd(pwdEdit.getText().toString().trim());
        }
        if (wlanAccount == null) {
            wlanAccount = new WlanAccountBean();
        }
        wlanAccount.setSsid(ssid);
        wlanAccount.setPwd(password);
        wlanAccount.setBssid(bssid);
        try {
            dbUtils.saveOrUpdate(wlanAccount);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns all stored accounts; if the query throws, the empty list made beforehand is
     * returned.
     */
    public List<WlanAccountBean> loadAllAccounts() {
        DbUtils dbUtils = DBHelper.getInstance(SSIDActivity.this);
        List<WlanAccountBean> accounts = new ArrayList<WlanAccountBean>();
        try {
            accounts = dbUtils.findAll(WlanAccountBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accounts;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Reloads the account for the SSID now in the edit text and refills both fields from
            // it.
            WlanAccountBean account = findAccount(ssidEdit.getText().toString());
            if (account != null) {
                pwdEdit.setText(account.getPwd());
                ssidEdit.setText(account.getSsid());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {


            case R.id.tsclient_left_img:
                finish();
                break;
            case R.id.tsclient_right_img:
                super.onRightTitleClick();
                break;
            case R.id.wifi_perzi_next:
                password = pwdEdit.getText().toString().trim();
                // The password is trimmed but the SSID is not, so spaces at its ends stay in it
                // and in the saved account.
                ssid = ssidEdit.getText().toString();

                if (ssid.isEmpty() || password.isEmpty()) {
                    ToastUtils.showShortToast(R.string.no_null);
                    return;
                }
                // Saved before either path, so the pair is stored even if setup then fails.
                saveAccount();
                refreshSsidList();
                if (innerConf)
                {
                    // The message is formatted with 0 here and replaced on each tick by message 3.
                    waitDialog.showMessageTimed(String.format(getString(R.string.configSSID_netCheckOut),0),25000);
                    // Each attempt counts down afresh and waits for its own result.
                    countdown = 15;
                    configResult = -1;
                    handler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread. The handler reads the result only when
                            // message 2 arrives, so a result written after that is not acted on.
                            configResult = NetUtils.lanSetWifiParam(NetUtils.getBroadcastAddr(SSIDActivity.this),3000,ssid,password);
                        }
                    }).start();
                } else{
                    intent.putExtra("share_ssid", ssid);
                    intent.putExtra("share_passwd", password);
                    intent.setClass(this, ShareActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.wifi_perzi_jump:
                intent = new Intent(this, InnerNetSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
