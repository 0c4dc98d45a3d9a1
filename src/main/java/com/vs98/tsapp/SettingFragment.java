/*
 * Builds the app-wide settings screen. initView loads each toggle from storage and attaches a
 * listener that writes the new value back when the user flips it. Values go to three stores: the
 * "appSets" SPUtils file for the PTZ option; PreferenceHelper for the network time, push and
 * network info toggles; and DevPathUtils plus static flags on MyAppLication for the flow, alarm
 * and alarm sound switches. The push and network info toggles share this fragment's
 * onCheckedChanged, which also stops or resumes the push services. The update row goes through
 * onClick, and a long press on the version label copies the database file to a backup path.
 */
package com.vs98.tsapp;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.DialogHelper;
import com.vs98.tsapp.util.PreferenceHelper;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.manager.PushRegistrar;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.widget.SwitchButton;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout updateLayout;
    private CheckBox baiduPushSwitch;
    private CheckBox devNetInfoViewSwitch;
    private CheckBox devNetTimeSwitch;
    private CheckBox ptzOption;
    private CheckBox flowSwitch;
    private SwitchButton baojinSwitch;
    private SwitchButton baojinSoundSwitch;
    private TextView versionInfo;
    /**
     * Preferences file named "appSets"; in this fragment it holds only the PTZ option, kept apart
     * from the PreferenceHelper keys.
     */
    private SPUtils appPrefs = new SPUtils("appSets");


    @Override
    protected int getLayoutId() {
        return R.layout.fragment5;
    }

    @Override
    protected void initView() {
        ((TextView) this.findViewById(R.id.middleText)).setText(R.string.main_appSet);

        updateLayout = (RelativeLayout) findViewById(R.id.update);
        updateLayout.setOnClickListener(this);
        baiduPushSwitch = (CheckBox) findViewById(R.id.baiDuPushSet);

        devNetInfoViewSwitch = (CheckBox) findViewById(R.id.devNetInfoViewSet);
        devNetTimeSwitch = (CheckBox) findViewById(R.id.devNetTimeSet);


        ptzOption = (CheckBox) findViewById(R.id.ptz_option);
        // Unchecked when the key was never written. The state is restored before the listener is
        // attached, so loading does not write the value straight back.
        ptzOption.setChecked(appPrefs.getBoolean("ptz_option", false));
        ptzOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appPrefs.putBoolean("ptz_option", isChecked);
            }
        });

        // Network time defaults to on when never saved; like the PTZ option, it is restored before
        // its listener exists.
        devNetTimeSwitch.setChecked(PreferenceHelper.getInstance(activity).getBoolean("devNetTimeSet", true));
        devNetTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance(activity).putBoolean("devNetTimeSet", isChecked);
            }
        });
        // Push defaults to on and network info to off. Both are restored before the shared
        // listener is attached below, so opening the screen does not run onCheckedChanged and stop
        // or restart the push services.
        baiduPushSwitch.setChecked(PreferenceHelper.getInstance(activity).getBoolean("baidu_push_enable", true));
        devNetInfoViewSwitch.setChecked(PreferenceHelper.getInstance(activity).getBoolean("devNetInfoViewSet_enable", false));

        baiduPushSwitch.setOnCheckedChangeListener(this);
        devNetInfoViewSwitch.setOnCheckedChangeListener(this);

        flowSwitch = (CheckBox) findViewById(R.id.flow_switch);
        baojinSwitch = (SwitchButton) findViewById(R.id.baojin_switch);
        baojinSoundSwitch = (SwitchButton) findViewById(R.id.baojin_sound_switch);

        PackageInfo packageInfo;
        try {
            packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }


        versionInfo = (TextView) findViewById(R.id.version_info);
        String version = packageInfo.versionName;
        // Shows the installed version name with a "V" prefix, e.g. versionName "2.1.0" is shown as
        // "V2.1.0".
        versionInfo.setText("V" + version);


        // Each of these three switches updates both the in-memory MyAppLication flag and the
        // DevPathUtils key, so the two stay equal after every user change.
        flowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.flowEnabled = isChecked;
                DevPathUtils.putBoolean(activity, "key_flow", isChecked);
            }
        });
        baojinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.alarmEnabled = isChecked;
                DevPathUtils.putBoolean(activity, "key_baojin", isChecked);

            }
        });
        baojinSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.alarmSoundEnabled = isChecked;
                DevPathUtils.putBoolean(activity, "key_baojin_sound", isChecked);
            }
        });
        // These listeners are already attached, so any callback fired here only writes true, the
        // value the flag already holds. A switch whose flag is false is left at its layout state.
        if (MyAppLication.flowEnabled) {
            flowSwitch.setChecked(true);
        }
        if (MyAppLication.alarmEnabled) {
            baojinSwitch.setChecked(true);
        }
        if (MyAppLication.alarmSoundEnabled) {
            baojinSoundSwitch.setChecked(true);
        }

        // Long press copies the database to the backup file
        versionInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletes any earlier backup before copying, so a successful copy leaves one fresh
                // file at DBHelper.DBdir + BACKUPDBNAME. Returning false leaves the long press
                // unconsumed.
                String dbPath = DBHelper.getInstance(getActivity()).getDatabase().getPath();
                final String newPath = DBHelper.DBdir + DBHelper.BACKUPDBNAME;
                FileUtils.deleteFile(newPath);
                boolean ok = FileUtils.copyFile(dbPath, newPath);
                if (ok) {
                    ToastUtils.showShortToast("备份成功！");
                } else {
                    ToastUtils.showShortToast("复制失败!");
                }
                return false;
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared handler for the push and network info toggles only; the other switches have their
        // own anonymous listeners.
        switch (buttonView.getId()) {

            case R.id.baiDuPushSet:
                // The preference is saved before any push service is touched, so it reflects the
                // user's choice even if a service call below throws.
                PreferenceHelper.getInstance(activity).putBoolean("baidu_push_enable", isChecked);
                // registerIfEnabled runs in both branches. When disabling it follows unregisterDevices; when
                // enabling it comes before registerDevices.
                if (!isChecked) {
                    // Turning push off stops JPush and Baidu push, unsubscribes from the Firebase
                    // "news" topic and unregisters devices through PushRegistrar.
                    JPushInterface.stopPush(getActivity());
                    PushManager.stopWork(activity);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                    PushRegistrar.getInstance().unregisterDevices();
                    PushRegistrar.getInstance().registerIfEnabled(activity);
                } else {
                    // Turning push on resumes JPush and Baidu push work and then registers devices
                    // with PushRegistrar again.
                    JPushInterface.resumePush(getActivity());
                    PushManager.resumeWork(activity);
                    PushRegistrar.getInstance().registerIfEnabled(activity);
                    PushRegistrar.getInstance().registerDevices();
                }
                break;
            case R.id.devNetInfoViewSet:
                PreferenceHelper.getInstance(activity).putBoolean("devNetInfoViewSet_enable", isChecked);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.update:
                // Off Wi-Fi the update check waits for the confirm button. On Wi-Fi it runs
                // straight away. The "no" button has no listener and only closes the dialog.
                if (!QrCodeParser.isWifiConnected(activity)) {
                    // Title, message and confirm label, then the listener that runs the same
                    // checkUpdate call as the Wi-Fi path, then the "no" label.
                    DialogHelper.showConfirmDialog(activity, R.string.local_playback_list_hint,
                            R.string.app_set_no_wifi_update_hint, R.string.set_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    QrCodeParser.checkUpdate(activity, null);
                                }
                            }, R.string.no, null, null);
                } else {
                    QrCodeParser.checkUpdate(activity, null);
                }
                break;
        }
    }
}
