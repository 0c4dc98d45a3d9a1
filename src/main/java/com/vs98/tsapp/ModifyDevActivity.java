/*
 * Form for adding or editing a device's ID, name, user and password, saved locally and registered
 * with NetDevManager. initViews fills the form from intent extras in a fixed order: a single found
 * ID ("0"), an existing device ("devID"), scanned IDs ("1"), then manual add ("manAdd"), which
 * alone enables the ID field. A later block overwrites the fields an earlier one set. The confirm
 * icon runs saveDevice, which validates the input, creates or updates the DevItem keyed by ID,
 * saves it and closes the screen.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.PreferenceHelper;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.bean.EventBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PasswdEditText;

import org.greenrobot.eventbus.EventBus;

public class ModifyDevActivity extends BaseAddActivity {
    private static final String TAG = "ModifyDevActivity";
    /**
     * Only the two fields marked click = true are handled in onClick.
     */
    @ViewInject(id = R.id.tv_left_title, click = true)
    TextView leftTitle;
    @ViewInject(id = R.id.tv_title1)
    TextView titleText;
    @ViewInject(id = R.id.iv_confirm, click = true)
    ImageView confirmImage;
    @ViewInject(id = R.id.edt_ID)
    EditText devIdEdit;
    @ViewInject(id = R.id.equipment_name)
    EditText devNameEdit;
    @ViewInject(id = R.id.edite_user_name)
    EditText userNameEdit;
    @ViewInject(id = R.id.edite_password)
    PasswdEditText passwordEdit;
    /**
     * The scanned IDs and the found ID are kept so that saveDevice can tell an unchanged device
     * opened from a scan or search apart from a plain edit.
     */
    private String[] scannedIds;
    private String foundId;
    private DevItem item;

    /**
     * User name and password are required and the device name is optional. A missing record yields
     * a new device and an existing one is updated, but if nothing changed after a scan or search
     * the method returns early without saving.
     */
    public void saveDevice() {
        int msg;
        String password = this.passwordEdit.getText().toString().trim();
        String userName = this.userNameEdit.getText().toString().trim();
        String devName = this.devNameEdit.getText().toString().trim();
        if (password.equals("") || userName.equals("")) {
            ToastUtils.showShortToast(R.string.no_null);
            return;
        }
        DbUtils helper = DBHelper.getInstance(this);
        // Unlike the other fields, the ID is not trimmed before it is used as the lookup key.
        String devID = this.devIdEdit.getText().toString();
        DevItem unique = null;
        try {
            // A failed lookup leaves unique null, so the device is then treated as new.
            unique = helper.findFirst(Selector.from(DevItem.class).where("devID", "=", devID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (unique == null) {
            unique = new DevItem();
            unique.setDevID(devID);
            unique.setDevName(devName.equals("") ? devID : devName);
            unique.setUser(userName);
            unique.setPass(password);
            ToastUtils.showShortToast(R.string.add_addSuccess);
            EventBus.getDefault().post(new EventBean());
            // Push is resumed only if the preference was explicitly stored as false. The default
            // true leaves it alone.
            if (!PreferenceHelper.getInstance(this).getBoolean("baidu_push_enable", true)) {
                JPushInterface.resumePush(this);
                PreferenceHelper.getInstance(this).putBoolean("baidu_push_enable", true);
            }
            MyAppLication.getInstance().updateAlias(true, devID);
        } else {
            // All four values equal the stored record. For example, reopening a scanned camera
            // with "admin"/"admin" unchanged shows wifi_contain and leaves the screen open.
            if (unique.getDevID().equals(devID) && unique.getDevName().equals(devName) && unique.getPass().equals(password) && unique.getUser().equals(userName)) {
                if ((this.scannedIds != null && this.scannedIds.length > 0) || (this.foundId != null && !this.foundId.isEmpty())) {
                    ToastUtils.showShortToast(R.string.wifi_contain);
                    return;
                }
                // An unchanged manual edit still falls through: it is saved again and the screen
                // closes.
                msg = R.string.no_updelete;
            } else {
                unique.setDevName(devName.equals("") ? devID : devName);
                unique.setUser(userName);
                unique.setPass(password);
                msg = R.string.add_changSuccess;
            }
            ToastUtils.showShortToast(msg);
        }
        // A time of 0 marks a record never stamped. New devices get the current time and existing
        // ones keep their original time.
        if (unique.getTime() == 0) {
            unique.setTime(System.currentTimeMillis());
        }
        // The manager gets the device before the database save, and a save failure is only logged,
        // so the two can disagree.
        NetDevManager.getInstance().addDevice(unique);
        Log.e(TAG, "editData: " + unique.toString());
        try {
            helper.saveOrUpdate(unique);
        } catch (DbException e) {
            e.printStackTrace();
        }
        finish();
        // When editing an existing device (devID extra present) the screen just closes. Otherwise
        // onDeviceAdded runs.
        if (getIntent().getStringExtra("devID") != null) {
            finish();
        } else {
            onDeviceAdded();
        }
    }

    @Override
    public void onIntResult(int result) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dev;
    }

    @Override
    public void initViews() {
        baseView.setVisibility(View.GONE);
        this.titleText.setText(R.string.modify_dev);
        this.confirmImage.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        Drawable draw = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables uses these bounds, so the icon is drawn at a quarter of its size,
        // for example 96x96 down to 24x24.
        draw.setBounds(0, 0, draw.getIntrinsicWidth() / 4, draw.getIntrinsicHeight() / 4);
        this.leftTitle.setCompoundDrawables(draw, null, null, null);
        this.foundId = getIntent().getStringExtra("0");
        if (this.foundId != null && !this.foundId.isEmpty()) {
            this.titleText.setText(R.string.add_dev);
            this.devIdEdit.setText(this.foundId);
            this.userNameEdit.setText("admin");
            this.passwordEdit.setText("admin");
        }
        String devId = getIntent().getStringExtra("devID");
        // Non-null only when the manager knows a device with that ID. The form is then prefilled
        // from it.
        this.item = NetDevManager.getInstance().getDevice(devId);
        if (this.item != null) {
            this.titleText.setText(R.string.modify_dev);
            this.devIdEdit.setText(this.item.getDevID());
            this.devNameEdit.setText(this.item.getDevName());
            this.userNameEdit.setText(this.item.getUser());
            this.passwordEdit.setText(this.item.getPass());
        }
        this.scannedIds = getIntent().getStringArrayExtra("1");
        if (this.scannedIds != null && this.scannedIds.length > 0) {
            this.titleText.setText(R.string.add_dev);
            this.devIdEdit.setText(this.scannedIds[0]);
            // The first scanned ID also becomes the default name.
            this.devNameEdit.setText(this.scannedIds[0]);
            this.userNameEdit.setText("admin");
            this.passwordEdit.setText("admin");
        }
        boolean manualAdd = getIntent().getBooleanExtra("manAdd", false);
        // Without the manAdd extra the ID field stays locked, since the default is false.
        this.devIdEdit.setEnabled(manualAdd);
        if (manualAdd) {
            this.titleText.setText(R.string.add_dev);
            this.userNameEdit.setText("admin");
            this.passwordEdit.setText("admin");
        }
    }

    @Override
    public void placeCursorAtEnd() {
        String name = this.devNameEdit.getText().toString().trim();
        // The text comes from trim(), so name is never null and the cursor is always set to the
        // trimmed length. "Cam1  " gives 4, before the trailing spaces.
        if (name != null || !name.isEmpty()) {
            this.devNameEdit.setSelection(name.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                //submit the new data to database
                saveDevice();
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }
}
