/*
 * Plays one camera's live stream full screen and controls the camera around it: pan/tilt moves,
 * zoom and focus, presets, image flip, light mode, speaker, push-to-talk, snapshots and recording.
 * onCreate resolves the device from the intent and builds the GL view, overlays and PTZ panel.
 * onResume checks the network and calls startPlayback, which opens the native player through
 * PlayerSession and the device stream through the shared NetDevManager. onPause calls
 * stopPlayback, which saves a cover snapshot and tears both down. Device replies reach onData by
 * message code and drive the popups' controls, while MainHandler runs the delayed UI steps on the
 * main thread.
 */
package com.vs98.tsapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PTZview;
import com.vs98.tsapp.others.ToastManager;
import com.vs98.tsapp.others.TsappGLViewType;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.utils.BitmapUtil;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.PreferenceHelper;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.util.ScreenUtil;
import com.vs98.tsapp.utils.SoundPlayer;
import com.vs98.tsapp.utils.VirtualKeyUtil;
import com.vs98.tsapp.widget.PtzOverlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class MainYuvShowUI extends Activity
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        GL2JNIViewGesture.ScaleChangeListener, NetDevManager.DataListener, NetDevManager.EventListener,
        NetDevManager.TalkListener {
    /**
     * Shared NetDevManager instance, taken in onCreate and set to null in onDestroy; every device
     * request and stream call goes through it.
     */
    private NetDevManager deviceManager;
    /**
     * The device on screen. onCreate resolves it from an alert DevItem or from the devID extra,
     * and most methods then dereference it without a null check, so it has to be set before
     * onResume runs.
     */
    private NetDevManager.DeviceNode currentDevice;
    private TextView leftTitle, statusText, devInfoText, devFlowText, presetText0, presetText1, presetText2, presetText3,
            presetText4, presetText5, presetText6, presetText7, presetText8, presetText9, titleText;
    private RelativeLayout.LayoutParams glLayoutParams;
    private CheckBox ptzToggle, horiFlipBox, vertiFlipBox;
    private LinearLayout videoLayout, titleLayout, topLayout, bottomLayout, playbackLayout, recordLayout, soundLayout,
            flipLayout, zoomEtcLayout, pointOptLayout, ledOptionLayout, exitLayout, talkLayout;
    private Button presetBackButton, presetDelButton, presetGetButton, presetSetButton, alertStartButton, alertSaveButton;
    private PtzCommandListener ptzListener;
    private TalkButtonListener talkTouchListener;
    private ProgressBar loadingBar;
    private ViewPager alertViewPager;
    private RelativeLayout ctrlInfoLayout, alertLayout, glContainer;
    private View devInfoView;
    private PTZview ptzView;
    private PtzOverlay gestureOverlay;
    private AVPlaySDK player;
    private FrameLayout rootLayout;
    private NetworkBroadcastReceiverHelper networkReceiver;
    private TsappGLViewType glViewType;
    /**
     * streamSelected is true when stream choice 0 is active (see loadPref). talkWasSelected keeps
     * the talk button state across a stream switch. frameReady gates the one-time MSG_VIDEO_START.
     * permissionDenied is set after any refused permission and from then on replaces permission
     * requests with a hint toast.
     */
    private boolean streamSelected = true, talkWasSelected, frameReady = false, permissionDenied;
    /**
     * Timer that repeats a zoom or focus command while its button is held; null when no button is
     * held.
     */
    private Timer ptzTimer;

    /**
     * glType is -1 for ordinary devices and the panorama mode otherwise; it is set in
     * initGlViewType and stored with every capture and recording. flipAxis names the flip box that
     * changed last: 1 or 2, or -1 before any change. onData reads it when code 881 arrives.
     */
    private int position, glType = -1, flipAxis = -1;

    /**
     * Taken from the alert_msg_img extra. A non-empty value makes applyOrientation choose portrait
     * with the title bar.
     */
    private String alertImagePath;

    /**
     * Connection info for the current device. It is refreshed on each successful start and used
     * for the info overlay text and for the LAN-only time sync.
     */
    private St_SInfoEx sessionInfo;
    /**
     * Light-mode structure parsed from code 867. The radio listener edits it in place and sends it
     * back with code 864.
     */
    private CppStruct.SMsgAVIoctrlGetEnvironmentResp environmentResp;
    /**
     * Views of the light-mode popup. They stay null until showModePopup runs, which is why onData
     * checks the radios before using them.
     */
    RadioGroup modeGroup;
    RadioButton homeRadio, discoveryRadio, attentionRadio;
    /**
     * Owns the native player handle. onDestroy sets it to null, and onTalkState and onTalkEnd
     * check for that null to see that the activity is gone.
     */
    public PlayerSession playSession = new PlayerSession();
    public GL2JNIViewGesture glView;
    /**
     * Stream callback handed to openAvStream. A new one is made on each start and dropped in
     * stopPlayback.
     */
    private VideoStreamCallback videoCallback;

    /**
     * Reads the stream choice stored under key (the device ID). When nothing is stored (-1), the
     * default is 0 for panorama devices and 1 for others. The value is written back so the default
     * sticks, and streamSelected is updated to match. Example: a new ordinary device reads -1,
     * flag becomes 1, streamSelected becomes false, and startPlayback passes 1 to openAvStream.
     */
    private int loadPref(String key) {
        int flag = PreferenceHelper.getInstance(MainYuvShowUI.this).getInt(key, -1);
        if (flag == -1) {
            if (currentDevice.isPanorama()) {
                flag = 0;
            } else {
                flag = 1;
            }
        }
        PreferenceHelper.getInstance(MainYuvShowUI.this).putInt(key, flag);
        streamSelected = flag == 0;

        return flag;
    }

    /**
     * Last video-mode structure parsed from code 883. onCheckedChanged flips bits in its mode and
     * sends the whole structure with code 880. It stays null until a reply arrives, and until then
     * the flip boxes send nothing.
     */
    private CppStruct.SMsgAVIoctrlGetVideoModeResp videoModeResp;

    /**
     * Wraps one native AVPlaySDK player handle and binds it to the GL renderer. A handle of 0
     * means no player exists.
     */
    public final class PlayerSession {
        private long playerHandle = 0;
        private boolean playing;
        private boolean paused;
        private String devId;

        /**
         * Returns 0 when no player exists; native calls receive that value as is.
         */
        public long getHandle() {
            return playerHandle;
        }

        public void setPaused(boolean b) {
            paused = b;
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * stopStream() runs first, so any previous native handle is stopped and destroyed before a new one
         * is created; only one handle exists per session. playing becomes true only at the end,
         * after the renderer has the new port.
         */
        public void startStream(String devId, byte[] sysInfo) {
            stopStream();
            this.devId = devId;
            paused = false;
            playing = false;
            // The handle is created and put into real-time stream mode before PlayerPlayJ starts
            // decoding into the callback below.
            playerHandle = player.PlayerCreate();
            player.PlayerSetPlayMode(getHandle(), AVPlaySDK.QF_PM_REALTIME_STREAM);
            // Called with the decoded frame size. The renderer is resized on every call, so a
            // change of resolution during the stream is picked up.
            player.PlayerPlayJ(getHandle(), new AVPlaySDK.CBOnBitmap() {
                @Override
                public void onData(int width, int height) {
                    // frameReady makes the first decoded frame post MSG_VIDEO_START exactly once
                    // per stream. stopStream() does not reset it; stopPlayback does.
                    if (!frameReady) {
                        frameReady = true;
                        uiHandler.sendEmptyMessage(MSG_VIDEO_START);
                    }
                    glView.renderer.setBitmapSize(width, height);
                }
            });

            // The renderer gets its own copy of the device's system info, or null when the device
            // has none.
            if (sysInfo != null)
                glView.renderer.YUVBuf = Arrays.copyOfRange(sysInfo, 0, sysInfo.length);
            else
                glView.renderer.YUVBuf = null;
            // The renderer is pointed at the new handle before the session is marked playing.
            glView.renderer.playerPort = playerHandle;
            setPlaying(true);
        }

        public String getDevId() {
            return devId;
        }

        public void setPlaying(boolean b) {
            playing = b;
        }

        public boolean isCreated() {
            return playerHandle != 0;
        }

        /**
         * Both conditions are needed: a handle can exist while playing is false, for example
         * during startStream before setPlaying.
         */
        public boolean isPlaying() {
            return isCreated() && playing;
        }

        /**
         * Runs whether or not a handle exists. The flags and the renderer port are always reset,
         * and the native stop and destroy run only for a non-zero handle. Any pending
         * MSG_VIDEO_START is removed so a stopped stream does not switch the screen back to video.
         */
        public void stopStream() {
            playing = false;
            paused = false;
            // The renderer is detached (port 0) before the handle is destroyed, so it no longer
            // refers to a handle that is about to be released.
            glView.renderer.markTextureDirty();
            glView.renderer.playerPort = 0;
            if (playerHandle != 0) {
                player.PlayerStopJ(playerHandle);
                player.PlayerDestroyJ(playerHandle);
                playerHandle = 0;
            }
            uiHandler.removeMessages(MSG_VIDEO_START);
        }
    }

    private void onEventNoop(int code) {
    }

    /**
     * Shows the zoom and focus buttons in a popup centred under the clicked view. Each button's
     * Integer tag is the PTZ command that onTouch sends and repeats while the button is held.
     */
    private void showZoomPopup(View imgFull){
        View contentView = LayoutInflater.from(this).inflate(R.layout.zoom_etc, null);
        PopupWindow zoomPopup = new PopupWindow(contentView, -2, -2, true);
        zoomPopup.setOutsideTouchable(true);
        // Setting a background drawable lets touches outside the popup and the Back key dismiss
        // it.
        zoomPopup.setBackgroundDrawable(new BitmapDrawable());

        // measure(0, 0) measures with UNSPECIFIED specs, so the popup's natural width is known
        // before it is shown; only the width is used for placement.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        Button zrd = (Button) contentView.findViewById(R.id.zoom_redu);
        Button zad = (Button) contentView.findViewById(R.id.zoom_add);
        Button frd = (Button) contentView.findViewById(R.id.focus_redu);
        Button fad = (Button) contentView.findViewById(R.id.focus_add);
        zrd.setOnTouchListener(this);
        zrd.setTag(15);
        zad.setOnTouchListener(this);
        zad.setTag(14);
        frd.setOnTouchListener(this);
        frd.setTag(17);
        fad.setOnTouchListener(this);
        fad.setTag(16);
        int[] location = new int[2];
        imgFull.getLocationOnScreen(location);
        // x centres the popup on the view and y is the view's bottom edge. Example: a view at
        // x=100 that is 80 px wide, with a popup 200 px wide, gives 100 + 40 - 100 = 40.
        zoomPopup.showAtLocation(imgFull, Gravity.NO_GRAVITY, location[0] + imgFull.getWidth() / 2 - popupWidth / 2, location[1] + imgFull.getHeight());
    }

    /**
     * Timer task that resends one PTZ command with param 40. It runs on the Timer's thread and
     * holds the activity only weakly, so a timer that outlives the activity does not keep it
     * alive, and the task does nothing once the activity is collected.
     */
    private class PtzRepeatTask extends TimerTask {
        private int ptzCode;
        private WeakReference<MainYuvShowUI> viewRef;

        /**
         * With a null activity the reference stays null, and run returns at once.
         */
        public PtzRepeatTask(int code, MainYuvShowUI v) {
            if (v != null) {
                viewRef = new WeakReference<>(v);
                this.ptzCode = code;
            }
        }

        @Override
        public void run() {
            if (viewRef == null)
                return;
            MainYuvShowUI v = viewRef.get();
            if (v == null)
                return;
            if (v.ptzListener != null)
                v.ptzListener.sendPtzCommand(ptzCode, 40, 0);
        }
    }

    /**
     * Any previous repeat is cancelled first, so at most one timer runs. With delay 0 and period
     * 500 ms, the task sends at once and then every half second. Together with the send in
     * onTouch, a press therefore emits the command twice at the start and then every 500 ms until
     * release.
     */
    private void startPtzRepeat(int code) {
        stopPtzRepeat();
        ptzTimer = new Timer();
        ptzTimer.schedule(new PtzRepeatTask(code,  this), 0, 500);
    }

    /**
     * Sends request code 866 with no body, then shows the light-mode radios under the view. The
     * radios are checked and get a group listener only when code 867 reaches onData, so picking a
     * radio before that sends nothing.
     */
    private void showModePopup(View imgFull){
        deviceManager.sendIoCtrl(currentDevice, 866, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.mode_etc, null);
        PopupWindow popWind = new PopupWindow(contentView, -2, -2, true);
        popWind.setOutsideTouchable(true);
        popWind.setBackgroundDrawable(new BitmapDrawable());
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        modeGroup = (RadioGroup) contentView.findViewById(R.id.radio_group_button);
        homeRadio = (RadioButton) contentView.findViewById(R.id.radio_button_home);
        attentionRadio = (RadioButton) contentView.findViewById(R.id.radio_button_attention);
        discoveryRadio = (RadioButton) contentView.findViewById(R.id.radio_button_discovery);
        int[] location = new int[2];
        imgFull.getLocationOnScreen(location);

        popWind.showAtLocation(imgFull, Gravity.NO_GRAVITY, location[0]+imgFull.getWidth()/2 - popupWidth/2, location[1]+imgFull.getHeight());
    }

    /**
     * The square size taken from the screen width is overwritten by -1 (MATCH_PARENT) on both
     * axes. The GL view therefore fills its parent whatever isSingle is.
     */
    private void setGlFullLayout(boolean isSingle) {
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(display.widthPixels, display.widthPixels);
        lp.height = -1;
        lp.width = -1;
        glView.setLayoutParams(lp); // 这里设置全屏幕
    }

    /**
     * SHOW_STATUS hides the GL view and shows the status text. SHOW_VIDEO, and any other value,
     * shows the video and hides the text and spinner.
     */
    private final int SHOW_STATUS = 222, SHOW_VIDEO = 333;

    private void showVideoState(int type) {
        // The GL view is reset to full size before either state is applied.
        setGlFullLayout(false);
        switch (type) {
            // The spinner is left as it is here; startPlayback shows it separately while the
            // stream is opening.
            case SHOW_STATUS:
                glView.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                break;
            case SHOW_VIDEO:
            default:
                glView.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends code 882 with no body and shows the flip checkboxes. Their listener is attached only
     * when onData receives code 883, after their checked state has been restored from preferences,
     * so restoring that state sends no flip. Dismissing the popup removes the listener again.
     */
    private void showFlipPopup(View imgFull){
        deviceManager.sendIoCtrl(currentDevice, 882, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.zoom_etc_popupwind, null);
        PopupWindow popWind = new PopupWindow(contentView, -2, -2, true);
        popWind.setOutsideTouchable(true);
        popWind.setBackgroundDrawable(new BitmapDrawable());
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        horiFlipBox = (CheckBox) contentView.findViewById(R.id.horiFlip);
        vertiFlipBox = (CheckBox) contentView.findViewById(R.id.vertiFlip);
        int[] location = new int[2];
        imgFull.getLocationOnScreen(location);
        popWind.showAtLocation(imgFull, Gravity.NO_GRAVITY, location[0] + imgFull.getWidth() / 2 - popupWidth / 2, location[1] + imgFull.getHeight());
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (horiFlipBox != null && vertiFlipBox != null) {
                    horiFlipBox.setOnCheckedChangeListener(null); // 去除掉监听事件
                    vertiFlipBox.setOnCheckedChangeListener(null);
                }
            }
        });
    }

    /**
     * Toggles the window's FLAG_FULLSCREEN together with the layout around the video. Full screen
     * hides the control panel, lets the video fill its parent and sets the GL view's offset limits
     * to 84–144.5 dp. Windowed mode gives the video a strip 350 dp high, restores the panel and
     * uses 30–85 dp. The PTZ toggle is hidden when going full screen and comes back on return only
     * if it is still checked.
     */
    private void setFullScreen(boolean isFull) {
        if (isFull) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            ctrlInfoLayout.setVisibility(View.GONE);
            videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setGlFullLayout(true);
            glView.maxOffset = com.blankj.utilcode.utils.SizeUtils.dp2px(144.5f);
            glView.minOffset = com.blankj.utilcode.utils.SizeUtils.dp2px(84.0f);

            if (ptzToggle.getVisibility() == View.VISIBLE)
                ptzToggle.setVisibility(View.GONE);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            setGlFullLayout(false);
            glView.maxOffset = com.blankj.utilcode.utils.SizeUtils.dp2px(85.0f);
            glView.minOffset = com.blankj.utilcode.utils.SizeUtils.dp2px(30.0f);
            ctrlInfoLayout.setVisibility(View.VISIBLE);
            videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    com.blankj.utilcode.utils.SizeUtils.dp2px(350.0f)));

            if (ptzToggle.getVisibility() == View.GONE && ptzToggle.isChecked())
                ptzToggle.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(int id) {
        ToastUtils.showShortToast(id);
    }

    /**
     * Preset number field of the preset popup. It is null until showPresetPopup runs and is
     * replaced each time the popup opens.
     */
    private EditText preset_mInputNumber;
    /**
     * Builds a keypad popup for preset numbers. Digit views append their tag to the field, delete
     * removes the last character and a long press clears the field, and get/set send PTZ commands
     * 35 and 33 with the number (see onClick). Every listener on the field hides the soft
     * keyboard, so input comes only from the keypad.
     */
    private void showPresetPopup(View imgFull){
        View contentView = LayoutInflater.from(this).inflate(R.layout.preset_popupwind, null);
        PopupWindow popWind = new PopupWindow(contentView, -2, -2, true);
        popWind.setOutsideTouchable(true);
        popWind.setBackgroundDrawable(new BitmapDrawable());

        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        imgFull.getLocationOnScreen(location);
        popWind.showAtLocation(imgFull, Gravity.NO_GRAVITY,
                location[0] + imgFull.getWidth() / 2 - popupWidth / 2,
                location[1] + imgFull.getHeight());

        presetText0 = (TextView) contentView.findViewById(R.id.btn_preset_0);
        presetText1 = (TextView) contentView.findViewById(R.id.btn_preset_1);
        presetText2 = (TextView) contentView.findViewById(R.id.btn_preset_2);
        presetText3 = (TextView) contentView.findViewById(R.id.btn_preset_3);
        presetText4 = (TextView) contentView.findViewById(R.id.btn_preset_4);
        presetText5 = (TextView) contentView.findViewById(R.id.btn_preset_5);
        presetText6 = (TextView) contentView.findViewById(R.id.btn_preset_6);
        presetText7 = (TextView) contentView.findViewById(R.id.btn_preset_7);
        presetText8 = (TextView) contentView.findViewById(R.id.btn_preset_8);
        presetText9 = (TextView) contentView.findViewById(R.id.btn_preset_9);

        presetBackButton = (Button) contentView.findViewById(R.id.btn_preset_back);
        presetDelButton = (Button) contentView.findViewById(R.id.btn_preset_del);
        presetGetButton = (Button) contentView.findViewById(R.id.btn_preset_get);
        presetSetButton = (Button) contentView.findViewById(R.id.btn_preset_set);

        presetText0.setOnClickListener(this);
        presetText1.setOnClickListener(this);
        presetText2.setOnClickListener(this);
        presetText3.setOnClickListener(this);
        presetText4.setOnClickListener(this);
        presetText5.setOnClickListener(this);
        presetText6.setOnClickListener(this);
        presetText7.setOnClickListener(this);
        presetText8.setOnClickListener(this);
        presetText9.setOnClickListener(this);
        presetBackButton.setOnClickListener(this);
        presetDelButton.setOnClickListener(this);
        presetDelButton.setOnLongClickListener(this);
        presetGetButton.setOnClickListener(this);
        presetSetButton.setOnClickListener(this);

        preset_mInputNumber = (EditText) contentView.findViewById(R.id.edt_preset);
        preset_mInputNumber.setOnEditorActionListener(this);
        preset_mInputNumber.setOnFocusChangeListener(this);
        preset_mInputNumber.setOnClickListener(this);
        preset_mInputNumber.setOnTouchListener(this);

        preset_mInputNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int index;
                try {
                    // Warns about values outside 1–255 while typing; for example entering 2, 5 and
                    // 6 gives 256 and a toast. An empty or non-numeric field throws and is only
                    // logged. Nothing is blocked here, because onClick checks the range again
                    // before sending.
                    index = Integer.valueOf(String.valueOf(s));
                    if (index < 1 || index > 255)
                        ToastUtils.showShortToast(R.string.not_support_valu);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * Message codes for uiHandler. MSG_VIDEO_START is posted by the first decoded frame,
     * MSG_VIDEO_RETRY 3000 ms after the stream opens, and MSG_FLOW_UPDATE reposts itself every
     * 2000 ms.
     */
    private final int MSG_VIDEO_START = 111, MSG_VIDEO_RETRY = 112, MSG_FLOW_HIDE = 153, MSG_FLOW_UPDATE = 151,
            MSG_LOGIN_ERROR = 1, MSG_VIDEO_ERROR = 3;
    /**
     * Command read from the tag of the zoom or focus button touched last.
     */
    private int ptzCommand;
    /**
     * Handler bound to the main thread's looper when the activity is constructed. onDestroy
     * empties it and sets it to null.
     */
    private Handler uiHandler = new MainHandler(this);

    /**
     * Runs the UI step for each MainHandler message on the main thread.
     */
    private void handleUiMessage(int msgType) {
        switch (msgType) {
            case MSG_VIDEO_START:
                showVideoState(SHOW_VIDEO);
                break;
            // This message arrives 3000 ms after openAvStream succeeds. It starts the bit-rate loop,
            // reopens talk if it was on before a stream switch, and restarts recording when
            // stopPlayback interrupted one. requestStoragePermission ends in toggleVideoRecord.
            case MSG_VIDEO_RETRY:
                // MSG_VIDEO_RETRY arrives 3000 ms after openAvStream succeeds. It starts the
                // bit-rate loop, reopens talk if it was on before a stream switch, and restarts a
                // recording that stopPlayback interrupted. requestStoragePermission ends in
                // toggleVideoRecord.
                uiHandler.sendEmptyMessage(MSG_FLOW_UPDATE);
                if (talkWasSelected && currentDevice.supportsAudioOut()) {
                    deviceManager.startTalk(currentDevice, this);
                    talkLayout.setSelected(true);
                }
                if (recording && !recordLayout.isSelected())
                    requestStoragePermission();
                break;

            // MSG_FLOW_HIDE only clears its own pending copies.
            case MSG_FLOW_HIDE:
                uiHandler.removeMessages(MSG_FLOW_HIDE);
                break;
            case MSG_FLOW_UPDATE:
                // Removing pending copies first keeps a single refresh loop, even though
                // MSG_FLOW_UPDATE is sent both by startPlayback and by MSG_VIDEO_RETRY three
                // seconds later.
                uiHandler.removeMessages(MSG_FLOW_UPDATE);
                devFlowText.setText(NetDevManager.getInstance().getFrameRate(currentDevice) + "K/s");
                uiHandler.sendEmptyMessageDelayed(MSG_FLOW_UPDATE, 2000);
                break;
            case MSG_LOGIN_ERROR:
                statusText.setText(R.string.login_erroy);
                break;
            case MSG_VIDEO_ERROR:
                statusText.setText(R.string.huoqu_video_erroy);
                break;
        }

    }

    /**
     * Static, and holding the activity weakly, so queued delayed messages do not keep a finished
     * activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainYuvShowUI> uiRef;

        public MainHandler(MainYuvShowUI param) {
            uiRef = new WeakReference<>(param);
        }

        @Override
        public void handleMessage(Message msg) {
            MainYuvShowUI mainYuvShowUI = uiRef.get();
            if (mainYuvShowUI == null)
                return;
            mainYuvShowUI.handleUiMessage(msg.what);
        }
    }

    /**
     * Popup above the stream button with two choices tagged 0 and 1, the active one coloured
     * according to streamSelected. A pick is ignored unless the device is playing. Otherwise the
     * popup stops playback, stores the tag under the device ID (loadPref reads it back) and starts
     * again with the new choice.
     */
    private void showKeyPopup(View tv) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwind, null);
        final PopupWindow popWind = new PopupWindow(contentView, -2, -2, true);
        popWind.setFocusable(true);
        popWind.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
        // 点击外面的控件也可以使得PopUpWindow dimiss
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        popWind.setBackgroundDrawable(new BitmapDrawable());

        TextView keyText = (TextView) contentView.findViewById(R.id.key);
        keyText.setTag(0);
        TextView alertText = (TextView) contentView.findViewById(R.id.Charactron);
        alertText.setTag(1);
        keyText.setTextColor(streamSelected ? getResources().getColor(R.color.result_points) : getResources().getColor(R.color.black));
        alertText.setTextColor(streamSelected ? getResources().getColor(R.color.black) : getResources().getColor(R.color.result_points));

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured before the playing check and before stopPlayback, so MSG_VIDEO_RETRY
                // after the restart can reopen talk if it was on.
                talkWasSelected = talkLayout.isSelected();
                if (!currentDevice.isPlaying())
                    return;
                popWind.dismiss();
                stopPlayback();
                // The tags come from setTag(0) and setTag(1), so they are Integers and the cast
                // holds.
                int tag = (int) v.getTag();
                PreferenceHelper.getInstance(MainYuvShowUI.this).putInt(currentDevice.getDevID(), tag);
                streamSelected = tag == 0;
                startPlayback();

                // 重新应用当前的GL类型
                glView.renderer.setGlType(glView.renderer.getGlType());
            }
        };
        keyText.setOnClickListener(listener);
        alertText.setOnClickListener(listener);
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        // 在控件上方显示
        popWind.showAtLocation(tv, Gravity.NO_GRAVITY,
                (location[0] + tv.getWidth() / 2) - popupWidth / 2,
                (location[1]) - popupHeight);

    }

    /**
     * A non-empty alert image path selects portrait with the title bar and without the control
     * panel; otherwise the screen is landscape without the title. onCreate calls this before the
     * device is resolved.
     */
    private void applyOrientation() {
        if (alertImagePath != null && !alertImagePath.isEmpty()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            titleLayout.setVisibility(View.VISIBLE);
            ctrlInfoLayout.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a 68 dp checkbox with a transparent button, at the bottom right of the GL container and
     * hidden at start. Checking it shows the PTZ panel, but only for devices that support PTZ.
     * startPlayback hides and unchecks it, and the first Back press only unchecks it.
     */
    private void addPtzToggle() {
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(com.blankj.utilcode.utils.SizeUtils.dp2px(68.0f),
                com.blankj.utilcode.utils.SizeUtils.dp2px(68.0f));
        toggleParams.setMargins(0, 0, com.blankj.utilcode.utils.SizeUtils.dp2px(7.0f),
                (int) getResources().getDimension(R.dimen.ptz_btn_marg));
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ptzToggle = new CheckBox(this);
        ptzToggle.setLayoutParams(toggleParams);
        ptzToggle.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        ptzToggle.setBackgroundResource(R.drawable._selector_ptz);
        ptzToggle.setVisibility(View.GONE);

        ptzToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentDevice.supportsPtz()) {
                    onEventNoop(isChecked ? View.VISIBLE : View.GONE);
                    ptzView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            }
        });

        glContainer.addView(ptzToggle);
    }

    /**
     * Layout for the GL view type control added in initGlViewType: wrap content, bottom right, 10
     * dp from the right edge. It has to be built before initGlViewType runs.
     */
    private void initGlLayoutParams() {
        glLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        glLayoutParams.setMargins(0, 0, ScreenUtil.dip2px(this, 10.0F), 0);
        glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Adds the connection info overlay to the GL container. startPlayback fills its text and shows
     * it only when the devNetInfoViewSet_enable preference is on.
     */
    private void addDevInfoView() {
        devInfoView = LayoutInflater.from(this).inflate(R.layout.dev_info, null);
        devInfoText = (TextView) devInfoView.findViewById(R.id.dev_info);
        devFlowText = (TextView) devInfoView.findViewById(R.id.dev_flow);
        devFlowText.setVisibility(View.GONE);
        glContainer.addView(devInfoView);
    }

    /**
     * The PTZ panel sits in the control panel and stays hidden until the toggle is checked;
     * onCreate later gives it ptzListener.
     */
    private void addPtzView() {
        ptzView = new PTZview(this);
        ptzView.setVisibility(View.GONE);
        ctrlInfoLayout.addView(ptzView);
    }

    /**
     * Cancelling the timer ends its thread. Setting the field to null lets startPtzRepeat, touch
     * release and onDestroy call this repeatedly.
     */
    private void stopPtzRepeat() {
        if (ptzTimer != null) {
            ptzTimer.cancel();
            ptzTimer = null;
        }
    }

    /**
     * True while a recording is expected. stopPlayback leaves it true after stopping an active
     * recording so that the next start resumes it, and toggleVideoRecord clears it when the user
     * stops.
     */
    boolean recording;

    /**
     * Drag gestures drive PTZ only when the GL view is ready, the zoom is exactly 1.0 (the two
     * comparisons together mean equality), the device is not panoramic and it supports PTZ.
     * Otherwise the overlay gets no listener. onScaleChanged runs this again, so zooming in turns
     * the gestures off.
     */
    private void updateGestureState() {
        if (glView.ready && glView.renderer.mZoom >= 1.0f && glView.renderer.mZoom <= 1.0f && !currentDevice.isPanorama()
                && currentDevice.supportsPtz()) {
            gestureOverlay.setGestureEnabled(true);
            gestureOverlay.setControlListener(ptzListener);
        } else {
            gestureOverlay.setGestureEnabled(false);
            gestureOverlay.setControlListener(null);
        }
    }

    /**
     * Brings the stream up step by step and returns early wherever it cannot go on: alert layout
     * visible (stops instead), no device, already playing, or device not ready for AV (the status
     * text says why). On success it starts the native player, opens the device stream with the
     * saved stream choice, schedules MSG_VIDEO_RETRY after 3 s and starts the bit-rate loop.
     */
    private void startPlayback() {
        // While the alert layout is showing, the video is stopped instead of started, and full
        // screen is not applied.
        if (alertLayout.getVisibility() == View.VISIBLE) {
            stopPlayback();
            return;
        } else
            setFullScreen(true);
        if (currentDevice == null)
            return;
        ptzToggle.setVisibility(View.GONE);
        ptzToggle.setChecked(false);

        updateGestureState();

        // Repeat calls during playback stop here, after the toggle and gesture state above have
        // been refreshed.
        if (currentDevice.isPlaying())
            return;

        titleText.setText(currentDevice.getDevName());
        showVideoState(SHOW_STATUS);
        // The stream choice button is hidden for panoramic devices.
        findViewById(R.id.code).setVisibility(currentDevice.isPanorama() ? View.GONE : View.VISIBLE);

        if (ptzView != null && currentDevice.getCapacity() != null) {
            ptzView.setDevType(currentDevice.getCapacity().devType);
            ptzView.setSupFocus(currentDevice.hasPtzPlus());
        }
        if (!currentDevice.isReadyForAv()) {
            // Status codes -7, -4 and -3 show the info-error text. Any other code shows the
            // main_noUse text for an online device that is not isOdm6, and the offline text
            // otherwise.
            switch (currentDevice.getStatusCode()) {
                case -7:
                case -4:
                case -3:
                    statusText.setText(R.string.main_infoError);
                    break;
                default:
                    if (currentDevice.isOnline() && !currentDevice.isOdm6()) {
                        statusText.setText(R.string.main_noUse);
                    } else {
                        statusText.setText(R.string.main_offline);
                    }
            }
            return;
        }
        // The device is marked playing before the stream opens, so after a failed openAvStream it
        // still counts as playing and stopPlayback still runs its teardown.
        currentDevice.setPlaying(true);
        playSession.startStream(currentDevice.getDevID(), currentDevice.getSysInfo());
        // Panoramic devices clip with their mode plus one, so mode 0 passes 1; ordinary devices
        // pass 0.
        player.PlayerClipVideo(playSession.getHandle(),
                currentDevice.isPanorama() ? (currentDevice.getPanoramaMode() + 1) : 0, 0, 0);
        // The volume follows the sound button: 100 when it is selected, 0 otherwise.
        player.PlayerSetVolume(playSession.getHandle(), soundLayout.isSelected() ? 100 : 0);

        /* 请求画面的翻转 */
        CppStruct.SMsgAVIoctrlGetVideoModeReq modeReq = new CppStruct.SMsgAVIoctrlGetVideoModeReq();
        modeReq.channel = 0;
        // Channel 0 request sent with code 882.
        deviceManager.sendIoCtrl(currentDevice, 882, CppStruct.toBuffer(modeReq));

        statusText.setText(R.string.huoqu_video);
        loadingBar.setVisibility(View.VISIBLE);
        videoCallback = new VideoStreamCallback(player, this);

        // loadPref chooses the stream for openAvStream and updates streamSelected as a side
        // effect.
        if (!deviceManager.openAvStream(currentDevice, loadPref(currentDevice.getDevID()), videoCallback, null)) {
            statusText.setText(R.string.huoqu_video_erroy);
            return;
        } else {
            // MSG_VIDEO_RETRY follows in 3 s to restore talk and recording, and MSG_FLOW_UPDATE
            // starts the 2 s bit-rate refresh now.
            uiHandler.sendEmptyMessageDelayed(MSG_VIDEO_RETRY, 3000);
            uiHandler.sendEmptyMessage(MSG_FLOW_UPDATE);
            statusText.setText(R.string.jiema_video);
            devInfoText.setVisibility(PreferenceHelper.getInstance(MainYuvShowUI.this)
                    .getBoolean("devNetInfoViewSet_enable", false) ? View.VISIBLE : View.GONE);
            sessionInfo = deviceManager.getSessionInfo(currentDevice);
            if (sessionInfo != null) {
                // The info text is the mode, then the remote IP, or "WAN => IP" for RELAY, plus a
                // NAT line with both NAT types as numbers when Mode is 1.
                String info = sessionInfo.getMode() + "\nIP: " + (!sessionInfo.getMode().equals("RELAY") ? sessionInfo
                        .getRemoteIP() :
                        (sessionInfo.getRemoteWANIP() + " => " + sessionInfo.getRemoteIP()))
                        + (sessionInfo.Mode == 1 ? ("\nNAT: " + (int) sessionInfo.LocalNatType +
                        " - " + (int) sessionInfo.RemoteNatType) : "");
                devInfoText.setText(info);
            }

            CppStruct.SMsgAVIoctrlSetDeviceTimeReq scheduleTime = new CppStruct.SMsgAVIoctrlSetDeviceTimeReq();
            // Time sync runs only on LAN sessions and only when the devNetTimeSet preference is on
            // (default true).
            if (PreferenceHelper.getInstance(MainYuvShowUI.this).getBoolean("devNetTimeSet", true) && sessionInfo != null
                    && sessionInfo.getMode().equals("LAN")) { // 局域网下同步设备时间
                Calendar wallTimeInstance = Calendar.getInstance();
                // The offset is taken in minutes from the local zone's raw offset before the
                // calendar switches to GMT; for UTC+8 that is 28800000 / 1000 / 60 = 480. The raw
                // offset leaves out daylight saving.
                scheduleTime.nGMTOffset = wallTimeInstance.getTimeZone().getRawOffset() / 1000 / 60;
                // After this the fields are read in GMT wall time. MONTH counts from 0, hence the
                // +1 below.
                wallTimeInstance.setTimeZone(TimeZone.getTimeZone("GMT"));
                scheduleTime.nIsSupportSync = 1;
                scheduleTime.year = (short) wallTimeInstance.get(Calendar.YEAR);
                scheduleTime.month = (byte) (wallTimeInstance.get(Calendar.MONTH) + 1);
                scheduleTime.day = (byte) wallTimeInstance.get(Calendar.DAY_OF_MONTH);
                scheduleTime.hour = (byte) wallTimeInstance.get(Calendar.HOUR_OF_DAY);
                scheduleTime.minute = (byte) wallTimeInstance.get(Calendar.MINUTE);
                scheduleTime.second = (byte) wallTimeInstance.get(Calendar.SECOND);
                deviceManager.sendIoCtrl(currentDevice, 2070, CppStruct.toBuffer(scheduleTime));
            }
        }
    }

    /**
     * Turns off push-to-talk and the speaker before the screen is left. Talk is stopped on the
     * device, and capture is stopped, only when the device supports audio out; the button state is
     * cleared either way.
     */
    private void stopAudioAndTalk() {
        SoundPlayer.setTalking(MainYuvShowUI.this, false);

        if (talkLayout.isSelected()) {
            if (currentDevice.supportsAudioOut()) {
                deviceManager.stopTalk(currentDevice);
                player.AudioCaptureStop();
            }
            talkLayout.setSelected(false);
        }

        if (soundLayout.isSelected()) {
            player.PlayerSetVolume(playSession.getHandle(), 0);
            soundLayout.setSelected(false);
        }
    }

    /**
     * Recording requires READ_EXTERNAL_STORAGE, requested with code 0. Once any permission has
     * been refused, a hint toast appears instead of a new request. A grant does not start
     * recording by itself, because onRequestPermissionsResult returns quietly on success.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (permissionDenied) {
                ToastManager.getInstance().create(this, R.string.allow_capture_record, R.string.allow_sd).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else
            toggleVideoRecord();
    }

    /**
     * Returns at once unless the device is marked playing, so calling it twice is harmless. An
     * active recording is stopped, but recording is left true, so MSG_VIDEO_RETRY restarts it
     * after the next startPlayback. The last frame is saved as <picture dir><devId>.jpg and
     * registered as the device snapshot before the stream is torn down.
     */
    public void stopPlayback() {
        if (!currentDevice.isPlaying())
            return;
        currentDevice.setPlaying(false);
        if (this.recordLayout.isSelected()) {
            stopVideoRecord();
            recording = true;
        }
        // The snapshot file name depends only on the device, so each stop overwrites the previous
        // cover.
        String imgPath = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_PICTURE) + playSession.getDevId() + ".jpg";
        int ret = player.PlayerCaptureIamge(playSession.getHandle(), imgPath);
        if (ret == 0) {
            // Panoramic frames go through BitmapUtil.transform and are rewritten as PNG data under
            // the same .jpg name. PNG is lossless, so the quality value of 10 has no effect.
            if (currentDevice.isPanorama()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                bitmap = BitmapUtil.transform(bitmap);
                // A frame that can't be transformed is kept as captured; the stream is still stopped.
                if (bitmap != null) {
                    File imgFile = new File(imgPath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            MyAppLication.coverChanged = true;
            DevPathUtils.saveSnapshot(this, playSession.getDevId(), imgPath);
        }

        // The device stream goes first, then the pending retry and bit-rate messages, then the
        // native player, so no delayed message restarts talk or reads the frame rate after the
        // stop.
        deviceManager.stopAvStream(currentDevice);
        uiHandler.removeMessages(MSG_VIDEO_RETRY);
        uiHandler.removeMessages(MSG_FLOW_UPDATE);
        videoCallback = null;
        playSession.stopStream();
        frameReady = false;
        // The status text is cleared and the video hidden; the next startPlayback sets new text.
        statusText.setText("");
        showVideoState(SHOW_STATUS);
        frameReady = false;
    }

    /**
     * Switches the speaker volume between 100 and 0 and toasts the new state. Nothing happens
     * unless the device is playing, and a device without audio in gets only a toast while the
     * button state stays as it is.
     */
    public void toggleSound() {
        if (!currentDevice.isPlaying())
            return;
        if (!currentDevice.supportsAudioIn()) {
            ToastUtils.showShortToast(R.string.no_zc_sound);
            return;
        }
        boolean hasSound = soundLayout.isSelected(); // 获得
        if (!hasSound) {
            if (currentDevice.supportsAudioIn()) {
                player.PlayerSetVolume(playSession.getHandle(), 100);  //  open sound
                showToast(R.string.playView_open_sound);
            } else
                showToast(R.string.no_zc_sound);
        } else {
            if (currentDevice.supportsAudioIn()) {
                player.PlayerSetVolume(playSession.getHandle(), 0);  //  close sound
                showToast(R.string.playView_close_sound);
            } else
                showToast(R.string.no_zc_sound);
        }
        soundLayout.setSelected(!hasSound);
    }

    /**
     * Called on a worker thread from onClick, so its toast goes through runOnUiThread. The file is
     * named <picture dir><devId>_<millis>.jpg. Panoramic captures (glType >= 0) are transformed
     * and rewritten at full quality, and then a picture record is saved to the database.
     */
    public void capturePicture() {
        if (!playSession.isPlaying() || !currentDevice.isPlaying())
            return;
        Pcture picCapture = new Pcture();
        Long timestamp = System.currentTimeMillis();
        String pictureFilePath = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_PICTURE)
                + this.currentDevice.getDevID() + "_" + timestamp + ".jpg";
        int ret = player.PlayerCaptureIamge(playSession.getHandle(), pictureFilePath);
        if (ret == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.play(MainYuvShowUI.this, R.raw.camera_click); // 播放声音
                    ToastUtils.showShortToast(R.string.playView_has_screenshot);
                }
            });

            // If transform returns null, the method returns before the database save, so no
            // picture record is stored for that file.
            if (glType >= 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(pictureFilePath);
                bitmap = BitmapUtil.transform(bitmap);
                if (bitmap == null)
                    return;
                File imgFile = new File(pictureFilePath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imgFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            picCapture.time = timestamp;
            picCapture.FilePath = pictureFilePath;
            picCapture.type = glType;
            // Day number since the epoch in UTC by integer division; for example 1,700,000,000,000
            // ms / 1000 / 24 / 3600 gives 19675.
            picCapture.date = (int) (timestamp / 1000 / 24 / 3600);
            try {
                DBHelper.getInstance(MainYuvShowUI.this).save(picCapture);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paths of the recording started last. toggleVideoRecord sets them and stopVideoRecord reads
     * them.
     */
    String videoPath, videoPicPath;
    /**
     * Start time in milliseconds of the current recording, 0 when none is running.
     */
    long recordStartTime = 0;

    /**
     * Formats the local time as a two-digit year, then month, day, hour, minute and second, joined
     * by underscores.
     */
    private String formatTimestamp() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String dateString = formatter.format(currentTime); // 生成时间
        return dateString;
    }

    /**
     * The video path has no extension. The .jpg thumbnail is captured at start whether or not
     * recording began. recordStartTime and the button's selection are set only when the native
     * start returns 0.
     */
    public void toggleVideoRecord() {
        boolean hasStart = this.recordLayout.isSelected();
        // The button state is read before this check; a device that is not playing only gets a
        // toast.
        if (!currentDevice.isPlaying()) {
            ToastUtils.showShortToast(R.string.playView_video_not_complate);
            return;
        }

        final String timestamp = formatTimestamp(); // 时间戳
        if (!hasStart) {  /*   开始录像,保存路径和录像状态   */
            SoundPlayer.play(MainYuvShowUI.this, R.raw.cam_start);
            videoPath = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_VIDEO) + currentDevice.getDevID() + "_" + timestamp; // 保存的位置
            videoPicPath = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_VIDEO_PIC) + currentDevice.getDevID() + "_" + timestamp + ".jpg";
            if (player.PlayerStartRecord(playSession.getHandle(), videoPath) == 0) {
                ToastUtils.showShortToast(R.string.alertSet_touchRecord);
                recordStartTime = System.currentTimeMillis();
                recordLayout.setSelected(!hasStart);
                recording = true;
            }
            player.PlayerCaptureIamge(playSession.getHandle(), videoPicPath);
        } else {  /*   停止录像，保存视频数据库和显示图片*/
            // A stop by the user sets recording to false, so MSG_VIDEO_RETRY will not start a new
            // one.
            stopVideoRecord();
            recording = false;
            recordLayout.setSelected(!hasStart);
        }
    }

    /**
     * A VideoModel with thumbnail path, video path, start time, day number and glType is saved
     * only when the native stop returns 0. Otherwise the thumbnail taken at start is deleted and a
     * not-saved toast appears. The button is deselected either way, and the recording flag is left
     * to the caller.
     */
    public void stopVideoRecord() {
        if (player.PlayerStopRecord(playSession.getHandle()) == 0) {
            ToastUtils.showShortToast(R.string.stop_video);
            SoundPlayer.play(MainYuvShowUI.this, R.raw.cam_stop); // 播放停止声音

            VideoModel video = new VideoModel();
            video.time = recordStartTime;
            video.FilePath = videoPicPath;
            video.date = (int) (recordStartTime / 1000 / 24 / 3600);
            video.VideoPath = videoPath;
            video.type = glType;
            try {
                DBHelper.getInstance(MainYuvShowUI.this).save(video);
            } catch (DbException e) {
                e.printStackTrace();
            }
            recordStartTime = 0; // 录像的开始时间
        } else {
            File temp = new File(videoPicPath);
            if (temp.exists() && temp.isFile()) {
                temp.delete();
            }
            ToastUtils.showShortToast(R.string.playView_not_save_video);
        }
        recordLayout.setSelected(false);
    }

    /**
     * The GL view reports zoom changes here; the gesture state is evaluated again because it
     * depends on the zoom being 1.0.
     */
    @Override
    public void onScaleChanged() {
        updateGestureState();
    }

    /**
     * Push-to-talk. Action 0 (down) opens talk unless it is already open, and action 1 (up) closes
     * it. Other actions return false. Without the microphone permission a touch only requests it,
     * with code 3, which onRequestPermissionsResult handles.
     */
    public final class TalkButtonListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (ContextCompat.checkSelfPermission(MainYuvShowUI.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDenied) {
                    ToastManager.getInstance().create(MainYuvShowUI.this, R.string.allow_record_audio_hint, 0).show();
                } else {
                    ActivityCompat.requestPermissions(MainYuvShowUI.this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                }
                return true; // no talk until the microphone is allowed
            }
            if (event.getAction() == 0) { // 按下开始对讲
                if (talkLayout.isSelected()) // 已在对讲中不做处理
                    return false;
                else {
                    if (!currentDevice.supportsAudioOut()) {
                        ToastUtils.showShortToast(R.string.playView_noSupportTalk);
                        return true;
                    }
                    SoundPlayer.setTalking(MainYuvShowUI.this, true);

                    // The activity is passed as the TalkListener: its onTalkState starts
                    // microphone capture and its onTalkEnd stops it.
                    deviceManager.startTalk(currentDevice, MainYuvShowUI.this);
                    showToast(R.string.playView_open_talk);
                    talkLayout.setSelected(true);
                    return true;
                }
            } else if (event.getAction() == 1) { // 松开结束对讲
                SoundPlayer.setTalking(MainYuvShowUI.this, false);

                // On a device without audio out, releasing the button only resets the talking
                // sound state.
                if (currentDevice.supportsAudioOut()) {
                    talkLayout.setSelected(false);
                    deviceManager.stopTalk(currentDevice);
                    showToast(R.string.playView_close_talk);
                }
                return true;
            } else
                return false;
        }

    }

    /**
     * Each flip box toggles one bit of the last video-mode value and sends the whole structure
     * with code 880: tag "1" XORs 2 and tag "2" XORs 1. For example mode 0 becomes 2 after the
     * first box and 3 after both. flipAxis records which box changed so that onData stores that
     * box when code 881 arrives. The tags must be numeric Strings.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (horiFlipBox != null && vertiFlipBox != null && currentDevice != null && videoModeResp != null) {
            if (currentDevice.isPlaying() && !currentDevice.isPanorama()) { // 正在播放时才发送翻转请求
                int tag = Integer.parseInt((String) buttonView.getTag());
                switch (tag) {
                    case 1:
                        flipAxis = 1;
                        videoModeResp.mode ^= 2;
                        break;
                    case 2:
                        flipAxis = 2;
                        videoModeResp.mode ^= 1;
                        break;
                }
                deviceManager.sendIoCtrl(currentDevice, 880, CppStruct.toBuffer(videoModeResp));
            }
        }
    }


    /**
     * One click handler for the title bar, the toolbar and the popup views, chosen by view ID.
     */
    @SuppressLint("SdCardPath")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow stops talk and the speaker before finishing; playback itself stops in
            // onPause.
            case R.id.tv_left_title:
                stopAudioAndTalk();
                loadingBar.setVisibility(View.GONE);
                finish();
                break;
            case R.id.btn_preset_0:
            case R.id.btn_preset_1:
            case R.id.btn_preset_2:
            case R.id.btn_preset_3:
            case R.id.btn_preset_4:
            case R.id.btn_preset_5:
            case R.id.btn_preset_6:
            case R.id.btn_preset_7:
            case R.id.btn_preset_8:
            case R.id.btn_preset_9:
                // Each digit view carries its digit as its tag, which is appended to the field;
                // tapping 1 and then 2 gives 12.
                int tag = Integer.parseInt(String.valueOf(v.getTag()));
                preset_mInputNumber.getText().append(String.valueOf(tag));
                break;
            case R.id.btn_preset_del:

                // Removes the last character and keeps the cursor at the end; an empty field is
                // left alone.
                String text = preset_mInputNumber.getText().toString();
                if (text.length() > 0) {
                    preset_mInputNumber.setText(text.substring(0, text.length() - 1));
                    preset_mInputNumber.setSelection(preset_mInputNumber.getText().length());
                }
                break;
            case R.id.btn_preset_get:
                try {
                    // A preset number from 1 to 255 is required. Numbers outside get a toast, and
                    // empty or non-numeric text is only logged. A valid number is sent as the
                    // param of command 35.
                    int number = Integer.parseInt(String.valueOf(preset_mInputNumber.getText()));
                    if (number < 1 || number > 0xff) {
                        ToastUtils.showShortToast(R.string.not_support_valu);
                        break;
                    }
                    if (ptzListener != null)
                        ptzListener.sendPtzCommand(35, number, 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_preset_set:
                try {
                    // Same range check as above. Command 33 and the success toast follow only when
                    // ptzListener exists, and the toast does not wait for any reply from the
                    // device.
                    int number = Integer.parseInt(String.valueOf(preset_mInputNumber.getText()));
                    if (number < 1 || number > 0xFF) {
                        ToastUtils.showShortToast(R.string.not_support_valu);
                        break;
                    }
                    if (ptzListener != null) {
                        ptzListener.sendPtzCommand(33, number, 0);
                        ToastUtils.showShortToast(R.string.set_ok);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.zoom_etc_opt:
                // The zoom popup opens only for devices that report hasPtzPlus.
                if (currentDevice.hasPtzPlus())
                    showZoomPopup(v);
                break;
            case R.id.point_opt:    //点预置位
                showPresetPopup(v);
                break;
            case R.id.led_option:
                showModePopup(v);
                break;
            case R.id.horiFlipAndvertiFlip:
                showFlipPopup(v);
                break;
            case R.id.lu_video:
                requestStoragePermission();
                break;
            case R.id.play_sound:
                toggleSound();   //调节外界音响
                break;
            case R.id.code:
                showKeyPopup(v);
                break;
            case R.id.Capture:
                // Capture asks for storage permission with code 1. The capture itself runs off the
                // UI thread because it writes files and the database.
                if (ContextCompat.checkSelfPermission(MainYuvShowUI.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionDenied) {
                        ToastManager.getInstance().create(this, R.string.allow_capture_hint,
                                R.string.allow_sd).show();
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            capturePicture();
                        }
                    }).start();
                }

                break;
            case R.id.iv_right_title:

                // The settings screen receives only the device ID.
                Intent intent1 = new Intent();
                intent1.putExtra("devID", currentDevice.getDevID());
                intent1.setClass(MainYuvShowUI.this, SettingsActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
                break;
            case R.id.playback:
                // Live view stops before remote playback opens. Only the device ID from the
                // DevItem reaches the new activity.
                stopPlayback();
                Intent intent = new Intent();
                intent.putExtra("currentDevPlayback", true);
                DevItem item = new DevItem();
                if (currentDevice != null) {
                    item.setDevID(currentDevice.getDevID());
                    item.setDevName(currentDevice.getDevName());
                    item.setPass(currentDevice.getPass());
                    item.setUser(currentDevice.getUser());
                    item.setId(currentDevice.getId());
                }
                intent.putExtra("devID", item.getDevID());
                intent.setClass(MainYuvShowUI.this, RemotePlayBackActivity.class);
                startActivity(intent);
                break;
            case R.id.edt_preset:
                // 隐藏虚拟键盘,获取首先获取InputMethodManager对象，然后用EditText的getApplicationWindowToken()作为参数传进去
                InputMethodManager imm = (InputMethodManager) preset_mInputNumber.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(preset_mInputNumber.getApplicationWindowToken(),
                            0);
                }
                break;

        }


    }

    /**
     * Builds the view tree in an order the later steps rely on: layout params before
     * initGlViewType, the toggle and info views inside the GL container, the PTZ panel before its
     * listener, and the device before initGlViewType and updateGestureState read it. Playback
     * itself starts in onResume.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins BaseActivity's shared activity list; onDestroy leaves it and clears the data
        // listener.
        if (!BaseActivity.activities.contains(this))
            BaseActivity.activities.add(this);
        // Keeps the screen on while the activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtil.setStatusBarColor(this, R.color.app_main_bg);
        setContentView(R.layout.main_yuv_view_ui);

        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        // Each global layout pass calls onGlobalLayout, which adjusts the renderer's angle limits.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        com.blankj.utilcode.utils.Utils.init(this);
        deviceManager = NetDevManager.getInstance();
        player = AVPlaySDK.getInstance();
        titleText = (TextView) findViewById(R.id.tv_title1);
        alertLayout = (RelativeLayout) findViewById(R.id.alertRel);
        alertViewPager = (ViewPager) findViewById(R.id.popwind_viewpager);
        alertStartButton = (Button) findViewById(R.id.alertStart);
        alertSaveButton = (Button) findViewById(R.id.alertImgSave);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setOnClickListener(this);
        ctrlInfoLayout = (RelativeLayout) findViewById(R.id.llCtrlInfo);
        videoLayout = (LinearLayout) findViewById(R.id.llVideo1);
        titleLayout = (LinearLayout) findViewById(R.id.my_title);
        //leftTitle相关代码
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // The arrow is drawn at a quarter of its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(drawable, null, null, null); // 将三角形设置到左横带箭头
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        findViewById(R.id.code).setOnClickListener(this);

        findViewById(R.id.Capture).setOnClickListener(this);

        /*采用自定义的GLSurfaceView*/
        glView = (GL2JNIViewGesture) findViewById(R.id.glVideo1);
        glView.setScaleChanged(this);
        glContainer = (RelativeLayout) findViewById(R.id.openGlView);

        /***实例化RelativeLayout.LayoutParams对象***/
        initGlLayoutParams();
        // 添加toggle
        addPtzToggle();

        addPtzView();

        addDevInfoView();
        exitLayout = (LinearLayout) findViewById(R.id.exit);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topLayout = (LinearLayout) findViewById(R.id.top_view);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_view);
        // 远程回放
        playbackLayout = (LinearLayout) findViewById(R.id.playback);
        playbackLayout.setOnClickListener(this);
        // 录像
        recordLayout = (LinearLayout) findViewById(R.id.lu_video);
        recordLayout.setOnClickListener(this);
        // 调节外界音量
        soundLayout = (LinearLayout) findViewById(R.id.play_sound);
        soundLayout.setOnClickListener(this);
        // 水平翻转和垂直翻转
        flipLayout = (LinearLayout) findViewById(R.id.horiFlipAndvertiFlip);
        flipLayout.setOnClickListener(this);
        zoomEtcLayout = (LinearLayout) findViewById(R.id.zoom_etc_opt);
        zoomEtcLayout.setOnClickListener(this);
        //点预置位
        pointOptLayout = (LinearLayout) findViewById(R.id.point_opt);
        pointOptLayout.setOnClickListener(this);
        ledOptionLayout = (LinearLayout) findViewById(R.id.led_option);
        ledOptionLayout.setOnClickListener(this);

        talkTouchListener = new TalkButtonListener();
        talkLayout = (LinearLayout) findViewById(R.id.btn_talk);
        talkLayout.setOnTouchListener(talkTouchListener);
        statusText = (TextView) findViewById(R.id.In_the_load);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar_loading);

        DevItem dev = (DevItem) getIntent().getSerializableExtra("alert_msg_dev");
        alertImagePath = getIntent().getStringExtra("alert_msg_img");
        applyOrientation();
        // An alert launch passes a DevItem, which is first added to the manager, and
        // streamSelected then starts true for panoramic devices. Other launches look the device up
        // by the devID extra.
        if (dev != null) {
            deviceManager.addDevice(dev);
            currentDevice = deviceManager.getDevice(dev);
            streamSelected = currentDevice.isPanorama();
        } else
            currentDevice = deviceManager.getDevice(getIntent().getStringExtra("devID"));

        position = getIntent().getIntExtra("pos", 0);

        //自定义view实例化
        initGlViewType();

        // ptzListener is shared by the PTZ panel, the gesture overlay (through
        // updateGestureState), the repeat timer and the preset buttons.
        ptzListener = new PtzCommandListener();
        gestureOverlay = new PtzOverlay(glView);
        gestureOverlay.setBottomView(bottomLayout);
        gestureOverlay.setTopView(topLayout);
        ptzView.setControlListener(ptzListener);

        updateGestureState();
        // From here on onData receives this device's replies; the event listener is attached in
        // onResume.
        deviceManager.setDataListener(this);
    }

    /**
     * Every PTZ path ends here. For devices without PTZ it shows a toast and sends nothing. param
     * is narrowed to a byte, so preset 255 goes out as the byte 0xFF.
     */
    private class PtzCommandListener implements PtzOverlay.PtzControlListener {
        @Override
        public void sendPtzCommand(int ptzCommand, int param, int value) {
            if (!currentDevice.supportsPtz()) {
                showToast(R.string.no_zc_yuntai);
                return;
            }
            deviceManager.sendPtzCommand(currentDevice, ptzCommand, (byte) param, value);
        }

    }


    /**
     * Releases the GL view, leaves the shared activity list and clears references, so callbacks
     * that outlive the activity find nulls. Handler messages are removed before the handler is set
     * to null, and the null playSession makes onTalkState and onTalkEnd return early.
     */
    @Override
    protected void onDestroy() {
        glView.release();
        if (BaseActivity.activities.contains(this)) {
            BaseActivity.activities.remove(this);
            deviceManager.setDataListener(null);
        }
        stopPtzRepeat();
        gestureOverlay = null;
        deviceManager = null;
        glView.setScaleChanged(null);
        glView.destroyDrawingCache();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        ptzListener = null;
        talkTouchListener = null;
        playSession = null;
        super.onDestroy();
    }

    /**
     * Hides the keyboard on any editor action and returns false, so default handling continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 隐藏虚拟键盘,获取首先获取InputMethodManager对象，然后用EditText的getApplicationWindowToken()作为参数传进去
        InputMethodManager imm = (InputMethodManager) preset_mInputNumber.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(preset_mInputNumber.getApplicationWindowToken(), 0);
        }

        return false;
    }

    /**
     * Hides the keyboard whenever the field gains or loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 隐藏虚拟键盘,获取首先获取InputMethodManager对象，然后用EditText的getApplicationWindowToken()作为参数传进去
        InputMethodManager imm = (InputMethodManager) preset_mInputNumber.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(preset_mInputNumber.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Only GL type 5 changes the renderer's angle limits. With the navigation bar shown, x max
     * becomes 586 for a near-square view and 546 otherwise. With the bar hidden, or with no bar at
     * all, a non-square view gets 586 and a near-square one is left as it is. Every case that
     * changes the limits sets y max to 330.
     */
    @Override
    public void onGlobalLayout() {  //全局布局调整，自定义viewofGl
        int type = glView.renderer.getGlType();
        if (type != 5) {
            return;
        }
        if (VirtualKeyUtil.hasNavigationBar(MainYuvShowUI.this)) {
            if (VirtualKeyUtil.isNavigationBarShown(MainYuvShowUI.this)) {  // 已经显示虚拟导航键
                Log.i("MainYuvShowUI", "虚拟按键 显示");
                if (glView.renderer.mNearSquare) {
                    glView.renderer.mAngleyMax = 330f;
                    glView.renderer.mAnglexMax = 586f;
                } else {
                    glView.renderer.mAnglexMax = 546f;
                    glView.renderer.mAngleyMax = 330f;
                }
            } else {  // 已经隐藏了虚拟导航键
                Log.i("MainYuvShowUI", "虚拟按键: 隐藏");
                if (glView.renderer.mNearSquare) {
                    return;
                } else
                    glView.renderer.mAnglexMax = 586f;
                glView.renderer.mAngleyMax = 330f;

            }
        } else {  //根本不具备显示虚拟导航键的先决条件
            if (VirtualKeyUtil.hasNavigationBar(MainYuvShowUI.this) || glView.renderer.mNearSquare) {
                return;
            }
            glView.renderer.mAnglexMax = 586f;
            glView.renderer.mAngleyMax = 330f;
        }
    }

    /**
     * Only the first press counts, because of the repeat-count check. With the PTZ toggle checked,
     * that press just unchecks it, which hides the panel. Otherwise talk and sound stop before
     * onBackPressed, and super still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ptzToggle.isChecked()) {
                ptzToggle.setChecked(false);
                return true;
            }
            stopAudioAndTalk();
            loadingBar.setVisibility(View.GONE);
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on delete clears the field. Returning false leaves the long press unconsumed,
     * so the click handler also runs on release and finds the field empty.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preset_del:
                preset_mInputNumber.setText("");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Stops playback, which saves the cover snapshot, and detaches the event listener and the
     * network receiver that onResume attached.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
        deviceManager.setEventListener(null);
        ToastUtils.cancelToast();
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }

    }


    /**
     * Only a disconnection is acted on, with a toast. The receiver is registered in onResume and
     * unregistered in onPause.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onWiFiConnected() {
            }

            @Override
            public void onMobConnected() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisConnected() {
                ToastUtils.showShortToast(R.string.remote_playback_net_error);
            }
        });
        networkReceiver.register();

    }

    /**
     * Codes 0 (recording), 1 (capture) and 3 (microphone) set permissionDenied and show a hint
     * when refused. A grant or an empty result returns quietly, and the user then repeats the
     * action. permissionDenied is shared by all three, so one refusal turns every later request
     * into the hint.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ToastManager toast;
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    toast = ToastManager.getInstance().create(this, R.string.allow_capture_record, R.string.allow_sd);
                } else
                    return;
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    toast = ToastManager.getInstance().create(this, R.string.allow_capture_hint, R.string.allow_sd);
                } else
                    return;
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    toast = ToastManager.getInstance().create(this, R.string.allow_capture_hint, R.string.allow_audio);
                } else
                    return;
                break;
            default:
                return;
        }
        toast.show();
    }

    /**
     * Three cases. With no network, a dialog that cannot be cancelled appears and its only button
     * finishes the activity. On mobile data, with the flow warning on and not yet accepted, the
     * user is asked first and playback starts on accept. In every other case playback starts at
     * once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkReceiver();
        glView.onResume();
        deviceManager.setEventListener(this);
        if (!QrCodeParser.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainYuvShowUI.this, R.style.dialog);
                    View view = LayoutInflater.from(MainYuvShowUI.this).inflate(R.layout.del_dialog_item, null, false);
                    final TextView yesText = (TextView) view.findViewById(R.id.yes);
                    TextView noText = (TextView) view.findViewById(R.id.no);
                    TextView hintText = (TextView) view.findViewById(R.id.hint);
                    // Emptying the "no" text leaves the acknowledge button as the only choice.
                    noText.setText("");
                    yesText.setText(R.string.i_know_the);
                    hintText.setText(R.string.please_try_again_later);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    yesText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            MainYuvShowUI.this.finish();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (!QrCodeParser.isWifiConnected(this) && MyAppLication.flowEnabled && QrCodeParser.isNetworkAvailable(this)
                && !MyAppLication.alertFlag) {
            new AlertDialog.Builder(MainYuvShowUI.this)
                    .setTitle(R.string.local_playback_list_hint)
                    .setCancelable(false)
                    .setMessage(R.string.You_are_using_mobile_network)
                    .setNegativeButton(R.string.set_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startPlayback();
                                    dialog.dismiss();
                                    MyAppLication.alertFlag = true;
                                }
                            })
                    .setPositiveButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MainYuvShowUI.this.finish();
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            // Here the condition fails only on mobile data with the flow warning on and already
            // accepted. In that case streamSelected is kept; otherwise, for example on Wi-Fi, it
            // is reset to the device default: true for panoramic devices, false for others.
            if (QrCodeParser.isWifiConnected(this) || !MyAppLication.flowEnabled
                    || !QrCodeParser.isNetworkAvailable(this)
                    || !MyAppLication.alertFlag) {
                if (currentDevice.isPanorama()) {
                    streamSelected = true;
                } else {
                    streamSelected = false;
                }
            }
            startPlayback();
        }

    }

    /**
     * Zoom and focus buttons send their tag as the command with param 40 on press and keep
     * repeating it. Release or a cancelled press sends command 0 and cancels the repeat. The tags
     * must be Integer, because the cast below throws on any other type.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches on the preset field only hide the keyboard. The listed zoom and focus buttons
        // send their tag command on press and command 0 on release, as described above.
        switch (v.getId()) {
            case R.id.edt_preset:
                // 隐藏虚拟键盘,获取首先获取InputMethodManager对象，然后用EditText的getApplicationWindowToken()作为参数传进去
                InputMethodManager imm = (InputMethodManager) preset_mInputNumber.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(preset_mInputNumber.getApplicationWindowToken(), 0);
                }
                break;

            case R.id.zoom_redu:
            case R.id.zoom_add:
            case R.id.focus_add:
            case R.id.focus_redu:
            case R.id.more_zoom_redu:
            case R.id.more_zoom_add:
                int action = event.getAction();
                ptzCommand = (Integer) v.getTag();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("MainYuvShowUI", "onTouch: ACTION_DOWN");
                        if (ptzListener != null) {
                            ptzListener.sendPtzCommand(ptzCommand, 40, 0);
                            startPtzRepeat(ptzCommand);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.e("MainYuvShowUI", "onTouch: ACTION_UP");
                        if (ptzListener != null) {
                            ptzListener.sendPtzCommand(0, 0, 0);
                            stopPtzRepeat();
                        }
                        break;
                }

                // Returns the activity's onTouchEvent result, normally false, so the button's own
                // touch handling still runs.
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handles device replies by message code. Each case reads the body into the CppStruct type
     * that the case expects.
     */
    @Override
    public void onData(String devId, int msgCode, byte[] msgBody) {
        switch (msgCode) {
            case 883:
                // Stored for onCheckedChanged. The boxes are set from the per-device preferences
                // (devId + "horiFlip" and devId + "vertiFlip") before their listeners are
                // attached, so restoring them sends nothing.
                videoModeResp = CppStruct.fromBuffer(msgBody, CppStruct.SMsgAVIoctrlGetVideoModeResp.class);
                if (horiFlipBox != null && vertiFlipBox != null) {
                    horiFlipBox.setChecked(PreferenceHelper.getInstance(MainYuvShowUI.this)
                            .getBoolean(currentDevice.getDevID() + "horiFlip"));
                    vertiFlipBox.setChecked(PreferenceHelper.getInstance(MainYuvShowUI.this)
                            .getBoolean(currentDevice.getDevID() + "vertiFlip"));
                    horiFlipBox.setOnCheckedChangeListener(this);
                    vertiFlipBox.setOnCheckedChangeListener(this);
                }
                break;
            case 865: {
                CppStruct.SMsgAVIoctrlSetEnvironmentResp setResp = CppStruct.fromBuffer(msgBody, CppStruct.SMsgAVIoctrlSetEnvironmentResp.class);
                // A negative result unchecks all three light-mode radios and toasts the failure.
                if (setResp.result < 0) {
                    homeRadio.setChecked(false);
                    discoveryRadio.setChecked(false);
                    attentionRadio.setChecked(false);
                    ToastUtils.showShortToast(R.string.configSSID_setFail);
                }
                break;
            }
            case 881:
                // The box named by flipAxis has its state saved under the device ID, so the next
                // flip popup restores it.
                switch (flipAxis) {
                    case 1:   //  水平翻转
                        PreferenceHelper.getInstance(MainYuvShowUI.this)
                                .putBoolean(currentDevice.getDevID() + "horiFlip", horiFlipBox.isChecked());
                        break;
                    case 2: //  垂直翻转
                        PreferenceHelper.getInstance(MainYuvShowUI.this)
                                .putBoolean(currentDevice.getDevID() + "vertiFlip", vertiFlipBox.isChecked());
                        break;
                }
                break;
            case 867:
                environmentResp = CppStruct.fromBuffer(msgBody, CppStruct.SMsgAVIoctrlGetEnvironmentResp.class);
                if (environmentResp != null && homeRadio != null && discoveryRadio != null && attentionRadio != null) {
                    String value = String.valueOf(environmentResp.TwolightMode);
                    // The mode is compared as text with each radio's tag. Afterwards a new group
                    // listener is attached; from then on each pick writes 2, 1 or 0 into
                    // TwolightMode and sends the structure with code 864.
                    if (!value.isEmpty()) {
                        if (value.equals(String.valueOf(homeRadio.getTag()))) {
                            homeRadio.setChecked(true);
                            modeGroup.setOnCheckedChangeListener(null);
                        } else if (value.equals(String.valueOf(discoveryRadio.getTag()))) {
                            discoveryRadio.setChecked(true);
                            modeGroup.setOnCheckedChangeListener(null);
                        } else if (value.equals(String.valueOf(attentionRadio.getTag()))) {
                            attentionRadio.setChecked(true);
                            modeGroup.setOnCheckedChangeListener(null);
                        }
                    }
                    modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int id) {
                            if (environmentResp != null) {
                                switch (id) {
                                    case R.id.radio_button_attention:
                                        environmentResp.TwolightMode = 2;
                                        break;
                                    case R.id.radio_button_discovery:
                                        environmentResp.TwolightMode = 1;
                                        break;
                                    case R.id.radio_button_home:
                                        environmentResp.TwolightMode = 0;
                                        break;
                                }
                                deviceManager.sendIoCtrl(currentDevice, 864, CppStruct.toBuffer(environmentResp));
                            }
                        }
                    });
                }
                break;
            case 2071:
                // Only a body that cannot be parsed is logged; success is silent.
                CppStruct.SMsgAVIoctrlSetDeviceTimeReq setTime = CppStruct.fromBuffer(msgBody, CppStruct.SMsgAVIoctrlSetDeviceTimeReq.class);
                if (setTime == null)
                    Log.i("MainYuvShowUI", "onCfgMsg: 时间同步失败!");
                break;
        }
    }

    /**
     * A successful login for this device restarts playback, stopping first because startPlayback
     * returns early while the device is playing. A failed login only shows a toast.
     */
    @Override
    public void onLoginResult(String devID, boolean success) {
        if (TextUtils.equals(devID, currentDevice.getDevID())) {
            if (success) {
                stopPlayback();
                startPlayback();
            } else {
                ToastUtils.showShortToast(R.string.main_offline);
            }
        }
    }

    @Override
    public void onError(String devID, String error, int errCode) {
    }

    /**
     * Starts G.711A microphone capture whatever the value of started, and forwards each captured
     * buffer to the device by its ID. After onDestroy, playSession is null and this does nothing.
     */
    @Override
    public void onTalkState(boolean started) {
        Log.i("MainYuvShowUI", "onTalkStart: " + started);
        if (playSession == null)
            return;
        player.AudioCaptureStartJ(AVPlaySDK.QF_CODEC_G711A, new AVPlaySDK.CBOnAudioCapture() {
            @Override
            public void onData(byte[] buf, int size) {
                if (currentDevice != null)
                    deviceManager.sendAudio(currentDevice.getDevID(), buf);
            }
        });
    }

    /**
     * Stops microphone capture and resets the talking sound state; after onDestroy it does
     * nothing.
     */
    @Override
    public void onTalkEnd() {
        if (playSession == null)
            return;
        player.AudioCaptureStop();
        SoundPlayer.setTalking(MainYuvShowUI.this, false);
    }

    /**
     * glType becomes the panorama mode, or -1 for ordinary devices. The renderer switches to that
     * mode, and a TsappGLViewType control is placed in the GL container with the params from
     * initGlLayoutParams and linked to glView.
     */
    public void initGlViewType(){
        glType = (currentDevice.isPanorama() ? currentDevice.getPanoramaMode() : -1);
        glView.renderer.selectMode(this.glType);
        Log.i("MainYuvShowUI", "glViewTypeInit: "+this.glType);
        glViewType = new TsappGLViewType(this);
        glContainer.addView(glViewType,glLayoutParams);
        glViewType.setUiGLView(glView);
        glViewType.setGLType(glType);
        glViewType.initView();
    }
}
