/*
 * Changes a device's password by sending a set-password request and storing the result locally
 * once the device confirms it. Watchers on the new and repeat fields keep one hint label showing a
 * mismatch, a weak password, or nothing. The confirm button checks the typed old password against
 * the stored one, packs user, old and new passwords into a request and sends it as type 818. The
 * reply comes back in onCfgMsg as type 819. On result 0 the stored DevItem gets the new password
 * and is registered again with the device manager.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.util.InputValidator;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.PasswdEditText;

public class PasswdManagerActivity extends BaseSettingActivity implements View.OnClickListener {
    private EditText userNameEdit;
    private PasswdEditText passwordEdit;
    private PasswdEditText oldPasswordEdit;
    private PasswdEditText repeatPasswordEdit;
    /**
     * One label shared by both watchers, so it shows the state after whichever field changed last.
     */
    private TextView weakPwdInfo;
    private TextView leftTitle;

    @TargetApi(16)
    @Override
    void initViews() {
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_pwd_set);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (PasswdEditText) findViewById(R.id.password);
        weakPwdInfo = (TextView) findViewById(R.id.weak_pwd_info);
        repeatPasswordEdit = (PasswdEditText) findViewById(R.id.password_repeat);
        oldPasswordEdit = (PasswdEditText) findViewById(R.id.old_password);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        // Only for display: the request uses getDevUser, not this field, so edits here are
        // ignored.
        userNameEdit.setText(getDevUser());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = passwordEdit.getText().toString().trim();
                String repwd = repeatPasswordEdit.getText().toString().trim();

                // An empty new password shows a toast on each edit and leaves the hint unchanged.
                if (!InputValidator.notEmpty(pwd)) {
                    ToastUtils.showShortToast(R.string.no_null);
                } else if (!pwd.equals(repwd)) {
                    weakPwdInfo.setText(R.string.different);
                } else {
                    // At this point both fields are equal, so checking s gives the same result as
                    // checking pwd.
                    if (DateFormatUtil.isWeakPassword(s.toString().trim())) {
                        weakPwdInfo.setText(R.string.weak_pwd);
                    } else {
                        weakPwdInfo.setText("");
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Mirrors the watcher above, so the hint updates whichever field is typed in. For example,
        // new "abc1" and repeat "abc" shows different, and typing "1" into repeat moves on to the
        // weak check.
        repeatPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = passwordEdit.getText().toString().trim();
                String repwd = repeatPasswordEdit.getText().toString().trim();
                if (!InputValidator.notEmpty(pwd)) {
                    ToastUtils.showShortToast(R.string.no_null);
                } else if (!pwd.equals(repwd)) {
                    weakPwdInfo.setText(R.string.different);
                } else {
                    if (DateFormatUtil.isWeakPassword(s.toString().trim())) {
                        weakPwdInfo.setText(R.string.weak_pwd);
                    } else {
                        weakPwdInfo.setText("");
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        Drawable draw = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // The back icon is scaled to a quarter of its intrinsic size, as setCompoundDrawables
        // draws it at these bounds.
        draw.setBounds(0, 0, draw.getIntrinsicWidth() / 4, draw.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(draw, null, null, null);
    }

    @Override
    public void onCfgMsg(String devId, int type, byte[] data) {
        // Only the 819 set-password reply is handled here. Other message types are ignored.
        switch (type) {
            case 819: {
                CppStruct.SMsgAVIoctrlSetPasswdResp resp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlSetPasswdResp.class);
                // A zero result means the device accepted the change. Any other result does
                // nothing in this method.
                if (resp.result == 0) {
                    ToastUtils.showLongToast(R.string.pwd_successfully);
                    try {
                        DbUtils dbUtils = DBHelper.getInstance(PasswdManagerActivity.this);
                        // Looks up the record by the device ID the reply came from. If no local
                        // record exists, only the toast is shown.
                        DevItem devItem = dbUtils.findFirst(Selector.from(DevItem.class).where("devID", "=", devId));
                        if (null != devItem) {
                            // The request was made for the stored user, which stays. The new
                            // password is read again when the reply arrives.
                            devItem.setUser(getDevUser());
                            devItem.setPass(passwordEdit.getText().toString().trim());
                            dbUtils.saveOrUpdate(devItem);
                            // The stored record is updated before the manager is handed
                            // currentDev.
                            setDevItem(devItem);
                            netDevManager.addDevice(currentDev);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_passwdmanager);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setupViews() {
        findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        initData();
    }

    @Override
    public void onClick(View v) {//处理点击事件
        switch (v.getId()) {
            case R.id.iv_right_title://点击确定按钮
                CppStruct.SMsgAVIoctrlSetPasswdReq req = new CppStruct.SMsgAVIoctrlSetPasswdReq();
                // User name and old password come from the stored device, not the screen, and are
                // what the request carries.
                String userName = getDevUser();
                String oldPwd = getDevPass();
                String newPwd = passwordEdit.getText().toString().trim();
                String repeatPwd = repeatPasswordEdit.getText().toString().trim();
                String oldPwdByUser = oldPasswordEdit.getText().toString().trim();

                // Every one of the four values must be non-empty before any other check runs.
                if (!InputValidator.notEmpty(userName, newPwd, repeatPwd, oldPwdByUser)) {
                    ToastUtils.showShortToast(R.string.no_null);
                    return;
                }
                // The typed old password must match the stored one exactly after trimming.
                // Otherwise nothing is sent.
                if (!oldPwdByUser.equals(oldPwd)) {
                    ToastUtils.showShortToast(R.string.old_pwd_err_hint);
                    return;
                }
                if (!newPwd.equals(repeatPwd)) {
                    ToastUtils.showShortToast(R.string.different);
                    return;
                }
                // Each string is copied into the request's fixed byte fields before the struct is
                // serialized.
                CppStruct.string2Bytes(req.newpasswd, newPwd);
                CppStruct.string2Bytes(req.oldpasswd, oldPwd);
                CppStruct.string2Bytes(req.user, userName);
                // The 818 request is answered as type 819 in onCfgMsg. The loading
                // indicator is shown only after the send.
                sendSetting(818, CppStruct.toBuffer(req));
                showLoading();
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }

}
