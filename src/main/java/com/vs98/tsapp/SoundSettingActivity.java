/*
 * Reads and writes a device's audio input and output switches through BaseSettingActivity's
 * message exchange. requestConfig sends message 2182. The reply arrives in onCfgMsg as 2183 and is
 * decoded into the two check boxes. The confirm icon sends 2184 with the states packed by
 * buildSettingsDevice, and reply 2185 shows a toast and calls onSetSuccess. The @ViewInject fields
 * are bound by ActivityHelper.inject at the start of initViews and are null before that call.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.ActivityHelper;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;

public class SoundSettingActivity extends BaseSettingActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_title1)
    TextView titleText;
    @ViewInject(id = R.id.iv_confirm)
    ImageView confirmIcon;
    @ViewInject(id = R.id.iv_right_title, click = true)
    LinearLayout rightTitleLayout;
    @ViewInject(id = R.id.tv_left_title, click = true)
    TextView leftTitle;

    @ViewInject(id = R.id.sound_in)
    private CheckBox soundInCheckBox;
    @ViewInject(id = R.id.sound_out)
    private CheckBox soundOutCheckBox;
    private LoadingDialog toastHelper;


    @Override
    void initViews() {

        // Must run first: every annotated view used below is assigned by this call.
        ActivityHelper.inject(this);
            toastHelper = new LoadingDialog(this);

        rightTitleLayout.setOnClickListener(this);
        titleText.setText(R.string.dev_set_list_sound_set);
        Drawable img_left = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        img_left.setBounds(0, 0, img_left.getIntrinsicWidth() / 4, img_left.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(img_left, null, null, null);
        confirmIcon.setBackgroundResource(R.drawable.transparent_bg);
        // The second call replaces the transparent background set just before, so the confirm icon
        // is what shows.
        confirmIcon.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
    }

    @Override
    public void onCfgMsg(String devId, int msgType, byte[] message) {
        switch (msgType) {

            case 2183:
                //客户端获取音频设置返回的数据
                CppStruct.SMsgAVIoctrlAudioDevice audioDevice
                        = CppStruct.fromBuffer(message, CppStruct.SMsgAVIoctrlAudioDevice.class);
                // When the payload cannot be decoded, an error message is shown and both check
                // boxes keep their previous state.
                if (null != audioDevice) {
                    // Only a byte equal to 1 counts as enabled; 0 or any other value clears the
                    // box.
                    soundInCheckBox.setChecked(audioDevice.enableIn == 1);
                    soundOutCheckBox.setChecked(audioDevice.enableOut == 1);
                } else {
                    toastHelper.showShortMessage(R.string.errys);
                }
                break;

            case 2185:
                ToastUtils.showShortToast(R.string.set_ok);
                onSetSuccess();
                break;
            default:
                Log.e("SoundSettingActivity", "onCfgMsg: 未知配置码 " + msgType);
                break;

        }


    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_sound_setting);
    }


    @Override
    protected void requestConfig() {
        requestSetting(2182,null);
    }

    protected CppStruct.SMsgAVIoctrlAudioDevice buildSettingsDevice() {
        CppStruct.SMsgAVIoctrlAudioDevice audioDevice
                = new CppStruct.SMsgAVIoctrlAudioDevice();
        // Each check box is packed as byte 1 when checked and 0 when not, matching the test
        // applied to replies in onCfgMsg.
        audioDevice.enableIn = (byte) (soundInCheckBox.isChecked() ? 1 : 0);
        audioDevice.enableOut = (byte) (soundOutCheckBox.isChecked() ? 1 : 0);

        return audioDevice;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
            // Sends the current check box states as the payload; the screen is updated only when
            // reply 2185 comes back.
            sendSetting(2184,CppStruct.toBuffer(buildSettingsDevice()));
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;

        }
    }
}
