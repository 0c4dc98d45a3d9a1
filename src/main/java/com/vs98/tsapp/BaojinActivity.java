/*
 * Edits a camera's motion alarm settings: the on/off switch, one of five levels, the audio,
 * recording and push triggers, and a daily start and close time. requestConfig sends request 2178;
 * onCfgMsg parses the 2179 reply into SMsgAVIoctrlMDAlarmReq, and fillFromConfig copies it into
 * the form. The confirm button turns the form back into the same struct with buildAlarmRequest and
 * sends it as 2180, and the 2181 reply reports the outcome. Times live as "HH:mm" text in two
 * TextViews; a popup TimePicker edits them and passes the choice through timeHandler, which writes
 * it back with formatTime.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.ActivityHelper;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;

/**
 * 摄像机报警设置页面
 */
public class BaojinActivity extends BaseSettingActivity implements View.OnClickListener {

    // 开关
    @ViewInject(id = R.id.on_off)
    private CheckBox switchBox;
    // 报警级别
    @ViewInject(id = R.id.level)
    private Spinner levelSpinner;
    /**
     * Five level labels, filled in initViews from very low to very high; the index is the level
     * byte exchanged with the device.
     */
    private String[] levelNames = new String[5];
    // 触发音频
    @ViewInject(id = R.id.triggerSpeaker)
    private CheckBox speakerCheck;
    // 触发录像
    @ViewInject(id = R.id.triggerVideotape)
    private CheckBox recordCheck;
    // 触发信息推送
    @ViewInject(id = R.id.triggerMessagePush)
    private CheckBox pushCheck;
    // 布防开始
    @ViewInject(id = R.id.start_time, click = true)
    private TextView startTimeText;
    // 布防结束
    @ViewInject(id = R.id.close_time, click = true)
    private TextView closeTimeText;

    /**
     * Set only in fillFromConfig, from the switch state after a config load; later taps on the
     * switch do not change it.
     */
    private boolean alarmEnabled;

    // top bar views
    @ViewInject(id = R.id.tv_title1)
    private TextView titleText;
    @ViewInject(id = R.id.iv_right_title, click = true)
    private LinearLayout rightButton;
    @ViewInject(id = R.id.tv_left_title, click = true)
    private TextView leftButton;
    @ViewInject(id = R.id.iv_confirm)
    private ImageView confirmIcon;

    /**
     * Shows the error message when a 2179 reply cannot be parsed.
     */
    private LoadingDialog loadingDialog;        // 提示框

    /**
     * 一天中的时间字符串转换为分钟，形如"08:12"被转换为492
     *
     * @param time 时间字符串
     */
    public static int timeToMinutes(String time) {
        String[] timeParts;
        int ret = 0;

        if (time == null || time.isEmpty()) {
            return ret;
        }

        // Splits on ":" and returns hours times 60 plus minutes. For example, "23:59" gives 1439,
        // and "8:5" gives 485, since parseInt needs no zero padding. Strings without exactly two
        // parts, such as "08:12:30", give 0, and non-numeric parts make parseInt throw
        // NumberFormatException.
        timeParts = time.split(":");
        if(timeParts.length != 2){
            Log.e("BaojinActivity", "str2Min: 时间字符串格式异常");
            return 0;
        }

        ret = Integer.parseInt(timeParts[0]) * 60 + Integer.parseInt(timeParts[1]);
        return ret;
    }

    /**
     * 格式化时间，比如"08:01"
     */
    public static String formatTime(int hour, int minute) {
        String strMin = "";
        String strHour = "";
        // Each part is padded to two digits, so (9, 5) gives "09:05" and (12, 30) gives "12:30".
        // An hour outside 0 to 23 or a minute outside 0 to 59, such as (24, 0), is logged and
        // gives "", which leaves the time text blank.
        if (hour > 23 || hour < 0 ||
                minute < 0 || minute > 59) {
            Log.e("BaojinActivity", "formatTime: 参数异常");
            return "";
        }
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = String.valueOf(minute);
        }

        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = String.valueOf(hour);
        }

        return strHour + ":" + strMin;
    }

    /**
     * handler callback. uses to set the start and close time
     */
    private Handler timeHandler = new Handler() {
        // The Handler is created with no Looper argument, so it is bound to the thread that builds
        // the activity, and setText runs there. Tag 1 selects startTimeText; any other tag, in
        // practice 2, selects closeTimeText.
        public void handleMessage(Message m) {

            super.handleMessage(m);
            int hour, minute;
            TextView timetext;
            int timeTag;

            if (null != m) {
                //解析出时间，这就是我们要响应的
                minute = (Integer) m.getData().get("minute");
                hour = (Integer) m.getData().get("hour");
                timeTag = m.getData().getInt("tag");
                if (timeTag == 1) {
                    timetext = startTimeText;
                } else {
                    timetext = closeTimeText;
                }
                timetext.setText(formatTime(hour, minute));
            }
        }
    };

    // 显示时间选择器
    private void showTimePicker(final View view, final int timeTag) {

        String[] timeString;

        // 构建视图
        View pickerView = View.inflate(this, R.layout.dialog_datepicker, null);
        final TimePicker timepick = (TimePicker) pickerView.findViewById(R.id.TimePicker);

        // 时间组件初始显示文本框中的时间
        timeString = new String[2];
        if (timeTag == 1) {
            timeString = startTimeText.getText().toString().trim().split(":");
        } else if (timeTag == 2) {
            timeString = closeTimeText.getText().toString().trim().split(":");
        }

        // The chosen field's text presets the picker, so it must read as two numbers around ":";
        // blank text makes parseInt throw. onClick passes only tags 1 and 2.
        timepick.setCurrentHour(Integer.parseInt(timeString[0]));
        timepick.setCurrentMinute(Integer.parseInt(timeString[1]));
        timepick.setIs24HourView(true);
        // 禁止弹出软键盘
        timepick.setDescendantFocusability(TimePicker.FOCUS_AFTER_DESCENDANTS);
        timepick.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // 设置窗口大小
        final PopupWindow popupWindow = new PopupWindow(pickerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //设置点击窗口外可以消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置出场动画
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // 显示
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // 设置按钮点击事件
        pickerView.findViewById(R.id.datepicker_btcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消按钮
                popupWindow.dismiss();
            }
        });
        pickerView.findViewById(R.id.datepicker_btsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存时间
                String newTime = String.valueOf(timepick.getCurrentHour()) + ":" + String.valueOf(timepick.getCurrentMinute());
                String startTime = startTimeText.getText().toString().trim();
                String closeTime = closeTimeText.getText().toString().trim();
                timeToMinutes(startTime);
                timeToMinutes(closeTime);
                timeToMinutes(newTime);

                popupWindow.dismiss();
                // The chosen time reaches the screen through timeHandler. The tag in the Bundle
                // tells it which field to write, and hour and minute are sent as ints that
                // formatTime pads.
                Message m = timeHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("hour", timepick.getCurrentHour());
                b.putInt("minute", timepick.getCurrentMinute());
                b.putInt("tag", timeTag);  //时间标识符  1为开始  2为结束
                m.setData(b);
                timeHandler.sendMessage(m);
            }
        });

        // 点击外部也消失
        pickerView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * init views
     */
    @Override
    void initViews() {
        loadingDialog = new LoadingDialog(this);
        // Binds the @ViewInject fields, so it must run before any of them is used, starting with
        // confirmIcon on the next line.
        ActivityHelper.inject(this);
        confirmIcon.setBackgroundResource(R.drawable.transparent_bg);
        confirmIcon.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);

        Drawable nav_up = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth() / 4, nav_up.getIntrinsicHeight() / 4);
        leftButton.setCompoundDrawables(nav_up, null, null, null);

        // Array order sets the level value: selecting the third label sends level 2.
        levelNames[0] = getResources().getString(R.string.alertSet_veryLow);
        levelNames[1] = getResources().getString(R.string.alertSet_low);
        levelNames[2] = getResources().getString(R.string.alertSet_mid);
        levelNames[3] = getResources().getString(R.string.alertSet_high);
        levelNames[4] = getResources().getString(R.string.alertSet_veryHigh);

        titleText.setText(R.string.dev_set_list_aler_set);
        rightButton.setOnClickListener(this);
        // spinnerview is used both for the closed spinner and for its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerview, levelNames);
        adapter.setDropDownViewResource(R.layout.spinnerview);
        levelSpinner.setAdapter(adapter);
    }

    /**
     * fill data
     * @param data request's response
     */
    public void fillFromConfig(CppStruct.SMsgAVIoctrlMDAlarmReq data) {
        // A null config leaves the form as it is.
        if (null == data) {
            return;
        }
        // Each flag counts as on only when it equals 1, so a value of 2 or -1 clears the box.
        switchBox.setChecked(1 == data.enable);
        // A level outside 0 to 4, for example 7, keeps the spinner's current selection.
        if (data.level >= 0 && data.level < levelNames.length) {
            levelSpinner.setSelection(data.level);
        }
        speakerCheck.setChecked(1 == data.trigAudioOut);
        recordCheck.setChecked(1 == data.trigRecord);
        pushCheck.setChecked(1 == data.trigMsgPush);
        startTimeText.setText(formatTime(data.startHour, data.startMins));
        closeTimeText.setText(formatTime(data.closeHour, data.closeMins));
        if (switchBox.isChecked()) {
            alarmEnabled = true;
        } else {
            alarmEnabled = false;
        }
    }

    @Override
    public void onCfgMsg(final String id, int what, byte[] buf) {
        // 2179 is the config reply and 2181 the save reply; any other code is only logged.
        switch (what) {
            case 2179:
                CppStruct.SMsgAVIoctrlMDAlarmReq alarmSetting = CppStruct.fromBuffer(buf, CppStruct.SMsgAVIoctrlMDAlarmReq.class);
                // A reply that cannot be parsed shows the error and leaves the form as it was.
                if(null == alarmSetting){
                    loadingDialog.showShortMessage(R.string.errys);
                    return;
                }
                fillFromConfig(alarmSetting);
                break;

            case 2181:
                CppStruct.SMsgAVIoctrlMDAlarmReq reply = CppStruct.fromBuffer(buf, CppStruct.SMsgAVIoctrlMDAlarmReq.class);
                // The save counts as successful whenever the reply parses, and onSetSuccess runs
                // only then.
                if(reply != null){
                    ToastUtils.showShortToast(R.string.set_ok);
                    onSetSuccess();
                }else{
                    ToastUtils.showShortToast(R.string.configSSID_setFail);
                }
                break;
            default:
                Log.e("BaojinActivity", "onCfgMsg: 未知配置码 " + what);
                break;
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.baojin_setting);
    }

    @Override
    protected void requestConfig() {
        // Request code 2178 with no payload. onCfgMsg fills the form from code 2179.
        requestSetting(2178, null);
    }

    // collect user supplied settings
    public CppStruct.SMsgAVIoctrlMDAlarmReq buildAlarmRequest(){
        CppStruct.SMsgAVIoctrlMDAlarmReq alarmSetting = new CppStruct.SMsgAVIoctrlMDAlarmReq();
        // Works in reverse of fillFromConfig: checked boxes become 1, unchecked boxes become 0,
        // and the spinner position becomes the level byte.
        alarmSetting.enable = (byte)(switchBox.isChecked() ? 1 : 0);
        alarmSetting.level = (byte)(levelSpinner.getSelectedItemPosition());
        alarmSetting.trigAudioOut = (byte)(speakerCheck.isChecked() ? 1 : 0);
        alarmSetting.trigRecord = (byte)(recordCheck.isChecked() ? 1 : 0);
        alarmSetting.trigMsgPush = (byte)(pushCheck.isChecked() ? 1 : 0);
        // Both texts must read "HH:mm". Byte.parseByte accepts leading zeros, so "08:05" gives
        // startHour 8 and startMins 5, and "00" becomes 0.
        String[] startParts = startTimeText.getText().toString().split(":");
        String[] closeParts = closeTimeText.getText().toString().split(":");
        alarmSetting.startHour = Byte.parseByte(startParts[0].equals("00") ? "0" : startParts[0]);
        alarmSetting.startMins = Byte.parseByte(startParts[1].equals("00") ? "0" : startParts[1]);
        alarmSetting.closeHour = Byte.parseByte(closeParts[0].equals("00") ? "0" : closeParts[0]);
        alarmSetting.closeMins = Byte.parseByte(closeParts[1].equals("00") ? "0" : closeParts[1]);
        return alarmSetting;
    }

    public void animateTransition(){
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
                CppStruct.SMsgAVIoctrlMDAlarmReq alarmRequest = buildAlarmRequest();
                // Sends code 2180 with the form contents. onCfgMsg treats code 2181 as the
                // save result.
                sendSetting(2180, CppStruct.toBuffer(alarmRequest));    // send settings
                break;

            case R.id.tv_left_title:
                onBackPressed();
                break;

            // Both ids open the start-time picker with tag 1; the view passed is the anchor for
            // showAtLocation.
            case R.id.starttime:
            case R.id.start_time:
                showTimePicker(startTimeText, 1);
                // Only the start-time path runs the transition after showing the picker.
                animateTransition();
                break;

            case R.id.endtime:
            case R.id.close_time:
                showTimePicker(closeTimeText, 2);
                break;
        }
    }
}
