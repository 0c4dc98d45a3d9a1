/*
 * Edits a device's recording schedule: a start time, a close time and whether recording is on.
 * requestConfig asks the device for its record parameters and SD card state. onCfgMsg parses each
 * reply and either fills the views or stores the card state and posts message 0, so the handler
 * applies it on the UI thread. The two time rows open a picker that posts message 1 to fill the
 * matching text. Saving reads the time texts and the checkbox back into a request and sends it
 * only while sdCardReady is true; the checkbox listener uses the same flag to refuse recording
 * without a card.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;

public class RecordActivity extends BaseSettingActivity implements View.OnClickListener {

    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeText;
    private TextView closeTimeText;
    private TextView leftTitle;
    private CheckBox recordCheck;
    private TextView titleText;
    private LoadingDialog waitDialog;
    /**
     * Starts true, so checking and saving work until an SD card reply says otherwise; the handler
     * sets it again from each parsed card state.
     */
    private boolean sdCardReady = true;
    /**
     * Holds the latest parsed SD card reply. It is assigned before message 0 is posted, so the
     * handler reads a filled value on that path.
     */
    private CppStruct.SMsgAVIoctrlGetSDCardResp sdCardResp;

    /**
     * Message 1 carries a picked time in its Bundle. Message 0 applies the SD card state that
     * onCfgMsg stored in sdCardResp.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null&&msg.what == 1)
            {
                // Unboxed from the Bundle, so a message 1 without these keys would throw;
                // showTimePicker puts hour, minute and tag every time it sends one.
                int minute = (Integer) msg.getData().get("minute");
                int hour = (Integer) msg.getData().get("hour");
                // Tag 1 comes from the start row and fills the start text; the end row sends 2,
                // and any tag other than 1 fills the close text.
                if(msg.getData().getInt("tag")==1)
                {
                    startTimeText.setText(BaojinActivity.formatTime(hour,minute));
                }else{
                    closeTimeText.setText(BaojinActivity.formatTime(hour,minute));
                }
            }
            if (msg.what == 0)
            {
                // Status 0 is handled as no card: the tfSet_noTf toast shows, recording is
                // unchecked and later checks are refused. Any other status re-enables them.
                if (sdCardResp.status==0)
                {
                    sdCardReady = false;
                    ToastUtils.showShortToast(R.string.tfSet_noTf);
                    recordCheck.setChecked(false);
                }else{
                    sdCardReady = true;
                }
                // Drops any further message 0 still queued, since each would only read the same
                // field again.
                removeMessages(msg.what);
            }
        }
    };

    /**
     * Shows a full-screen 24-hour time picker popup at the bottom of view's window. Confirm posts
     * the picked hour, minute and tag as message 1 instead of writing the text itself. Cancel and
     * a tap on the ll_pop area only dismiss the popup.
     */
    private void showTimePicker(final View view, final int tag) {
        View v = View.inflate(this, R.layout.dialog_datepicker,null);
        final TimePicker picker = (TimePicker) v.findViewById(R.id.TimePicker);
        picker.setIs24HourView(true);
        picker.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // This second call replaces the first, so the picker's child fields can't take focus.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        final PopupWindow popupWindow = new PopupWindow(v,
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set along with outside-touchable so that taps outside the
        // content can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
        v.findViewById(R.id.datepicker_btcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        v.findViewById(R.id.datepicker_btsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newTime = picker.getCurrentHour()+":"+picker.getCurrentMinute();

                String startTime = startTimeText.getText().toString().trim();
                String endTime = closeTimeText.getText().toString().trim();
                BaojinActivity.timeToMinutes(startTime);
                BaojinActivity.timeToMinutes(endTime);
                BaojinActivity.timeToMinutes(newTime);

                popupWindow.dismiss();
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("hour",picker.getCurrentHour());
                bundle.putInt("minute",picker.getCurrentMinute());
                bundle.putInt("tag",tag);
                message.setData(bundle);
                message.what=1;
                handler.sendMessage(message);
            }
        });
        v.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the record parameters as request 784 only while the card is ready; otherwise the click
     * does nothing. The device's answer arrives as 785 in onCfgMsg.
     */
    private void saveRecordSettings() {
        if (sdCardReady)
        {
            // set record parameters
            sendSetting(784,
                CppStruct.toBuffer(buildRecordRequest()));
        }
    }

    @Override
    void initViews() {
        waitDialog = new LoadingDialog(this);
        titleText = (TextView) findViewById(R.id.tv_title1);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        recordCheck = (CheckBox) findViewById(R.id.triggerVideotape);

        ImageView image = (ImageView) findViewById(R.id.iv_confirm);
        // Clearing to 0 first drops any earlier background before the confirm icon is set.
        image.setBackgroundResource(0);
        image.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        startTimeText = (TextView) findViewById(R.id.recode_start_time);
        closeTimeText = (TextView) findViewById(R.id.recode_close_time);

        startTimeLayout = (RelativeLayout) findViewById(R.id.starttime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endtime);

        //设置初始值
        titleText.setText(R.string.dev_set_list_record_set);
        leftTitle.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        // Any change while no card is ready shows the toast and forces the box back to unchecked.
        // Recording therefore can't be turned on until a card reply sets sdCardReady true again.
        recordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!sdCardReady)
                {
                    ToastUtils.showShortToast(R.string.tfSet_noTf);
                    recordCheck.setChecked(false);
                }
            }
        });
        Drawable drawable= getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables draws nothing without bounds, so bounds are set here at a quarter
        // of the intrinsic size: a 96 by 96 icon shows as 24 by 24.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/4, drawable.getIntrinsicHeight()/4);
        leftTitle.setCompoundDrawables(drawable,null, null, null);
    }

    /**
     * Copies a parsed record reply into the views. Any nonzero recordType checks the box, and the
     * two hour and minute pairs are formatted into the time texts. A null reply leaves the views
     * as they are.
     */
    public void updateRecordSettings(CppStruct.SMsgAVIoctrlGetRecordReq respParam) {
        if (respParam==null) {
            return;
        }
        recordCheck.setChecked(respParam.recordType!=0);
        startTimeText.setText(BaojinActivity.formatTime(respParam.startHour,respParam.startMins));
        closeTimeText.setText(BaojinActivity.formatTime(respParam.closeHour,respParam.closeMins));
    }

    @Override
    public void onCfgMsg(String uid, int msgType, byte[] msgContent) {
        switch (msgType) {
            // current record parameters
            case 787:
                // A reply that fails to parse stops here without touching the views.
                CppStruct.SMsgAVIoctrlGetRecordReq param = CppStruct.fromBuffer(msgContent,
                        CppStruct.SMsgAVIoctrlGetRecordReq.class);
                if(param==null)return;
                updateRecordSettings(param);
                break;

            // result of setting the record parameters
            case 785:
                CppStruct.SMsgAVIoctrlSetRecordResp result = CppStruct.fromBuffer(msgContent,
                        CppStruct.SMsgAVIoctrlSetRecordResp.class);
                if(result ==null)return;
                // Any reply that parses counts as success here; its fields aren't read.
                ToastUtils.showShortToast(R.string.set_ok);
                onSetSuccess();
                break;

            // SD card state
            case 2135:
                // Kept in a field because the handler reads it when message 0 arrives. A reply that
                // fails to parse leaves the field as it was.
                CppStruct.SMsgAVIoctrlGetSDCardResp sdCard = CppStruct.fromBuffer(msgContent,
                        CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                if(sdCard ==null)return;
                sdCardResp = sdCard;
                handler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void requestConfig() {
        // Asks for the record parameters (786) and the SD card state (2134). onCfgMsg
        // takes the replies as 787 and 2135.
        requestSetting(786, null);
        requestSetting(2134, null);
    }

    /**
     * Builds the request from what the views show. Each time text must split on ':' into hour and
     * minute parts that parse as bytes, or this throws. For example, a start text of 08:30 gives
     * startHour 8 and startMins 30. A checked box maps to recordType 4 and an unchecked one to 0,
     * so a device value such as 2, shown as checked, is sent back as 4.
     */
    public CppStruct.SMsgAVIoctrlGetRecordReq buildRecordRequest(){
        CppStruct.SMsgAVIoctrlGetRecordReq recordParams = new CppStruct.SMsgAVIoctrlGetRecordReq();
        String timestr = startTimeText.getText().toString();
        String[] startParts = timestr.split(":");
        timestr = closeTimeText.getText().toString();
        String[] endParts = timestr.split(":");
        if(startParts[0].equals("00"))startParts[0]="0";
        if(endParts[0].equals("00"))endParts[0]="0";
        if(startParts[1].equals("00"))startParts[1]="0";
        if(endParts[1].equals("00"))endParts[1]="0";
        recordParams.startHour = Byte.parseByte(startParts[0]);
        recordParams.startMins = Byte.parseByte(startParts[1]);
        recordParams.closeHour = Byte.parseByte(endParts[0]);
        recordParams.closeMins = Byte.parseByte(endParts[1]);
        recordParams.recordType =recordCheck.isChecked()?4:0;
        return recordParams;
    }

    /**
     * Applies the ac_st_in and ac_st_out animations to the activity change just started or
     * finished, so it must be called right after that change.
     */
    public void applyExitTransition(){
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_title:
                // Overridden after onBackPressed so the animation applies to this screen's exit.
                onBackPressed();
                applyExitTransition();
                break;
            case R.id.iv_right_title:
                saveRecordSettings();
                break;
            case R.id.starttime:
                // Tag 1 targets the start text and tag 2 the close text; the first argument only
                // anchors the popup.
                showTimePicker(startTimeText,1);
                break;
            case R.id.endtime:
                showTimePicker(startTimeText,2);
                break;
        }
    }
}
