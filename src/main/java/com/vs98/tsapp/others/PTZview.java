/*
 * Control panel for a pan-tilt-zoom camera that turns presses on its buttons into sendPtzCommand
 * calls on the listener given to setControlListener. initView inflates one layout holding two
 * sections, mainSection and moreSection, and routes every button and the preset field back to this
 * object's listener methods. Horizontal flings, fed through gestureDetector from onTouchEvent,
 * swap which section is shown. Lens buttons send their tag's command on press, repeat it from a
 * Timer every 500 ms while held and send command 0 on release, so activeCommand and repeatTimer
 * are shared between the UI thread and the timer thread. setDevType and setSupFocus decide which
 * lens sections are visible.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.widget.PtzOverlay;

import java.util.Timer;
import java.util.TimerTask;

//管理预置位和镜头控制按钮的类
public class PTZview extends LinearLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Command code of the lens button touched most recently, copied from its tag on every touch
     * event; the repeat timer's thread reads it on each tick.
     */
    private int activeCommand;
    private View moreSection;
    private View mainSection;
    /**
     * Stored by setSupFocus and read only there.
     */
    private boolean supportFocus;
    private View presetLayout;
    private GestureDetector gestureDetector;
    private EditText presetEdit;
    private PtzOverlay.PtzControlListener ptzController;
    private TextView presetDigit0, presetDigit1, presetDigit2, presetDigit3, presetDigit4;
    private TextView presetDigit5, presetDigit6, presetDigit7, presetDigit8, presetDigit9;
    private Button presetBackButton, presetDelButton, presetGetButton, presetSetButton;
    /**
     * Each slot's tag must be a String holding its preset number; onClick and onLongClick parse it
     * with Integer.parseInt.
     */
    Button presetSlot1;
    Button presetSlot2;
    Button presetSlot3;
    Button presetSlot4;
    Button presetSlot5;
    Button presetSlot6;
    Button presetSlot7;
    Button presetSlot8;
    TextView hintText;
    LinearLayout zoomSection;
    LinearLayout focusingSection;
    LinearLayout apertureSection;
    RelativeLayout parentSection;
    /**
     * Stored by setDevType and read nowhere else in this class.
     */
    int devType;

    Button apertureReduButton;  //光圈收小
    Button apertureAddButton;   //光圈放大
    Button zoomReduButton;      //变倍收小
    Button moreZoomReduButton;  //变倍收小2
    Button zoomAddButton;       //变倍放大
    Button moreZoomAddButton;   //变倍放大2
    Button focusReduButton;      //聚焦收小
    Button focusAddButton;       //聚焦放大

    /**
     * Non-null only between a lens button's ACTION_DOWN and its ACTION_UP or ACTION_CANCEL. Each
     * Timer runs its tasks on its own background thread.
     */
    private Timer repeatTimer;
    public PTZview(Context context) {
        super(context);
        initView(context);
    }

    public PTZview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PTZview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Safe to call when no timer exists. Cancelling stops future ticks and the timer's thread, so
     * no command is sent after release.
     */
    private void cancelRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    /**
     * Cancels first so at most one timer runs at a time. Delay 0 fires the first tick at once, so
     * a press sends activeCommand twice at its start (from ACTION_DOWN and this tick), then once
     * every 500 ms until cancelRepeat. For example, a 1.2 s hold gives ticks at 0, 500 and 1000
     * ms.
     */
    private void startRepeat() {
        cancelRepeat();
        repeatTimer = new Timer();
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick because setControlListener can replace or clear the
                // controller while the timer runs.
                if (ptzController != null) {
                    ptzController.sendPtzCommand(activeCommand, 40, 0);
                }
            }
        }, 0, 500);
    }


    public void initView(Context mContext) {
        // With a null root the inflated tree gets no layout params from this view until addView
        // attaches it as this view's only child.
        presetLayout = View.inflate(mContext, R.layout.activity_ptz, null);
        addView(presetLayout);
        presetSlot1 = (Button) presetLayout.findViewById(R.id.preset1);
        presetSlot2 = (Button) presetLayout.findViewById(R.id.preset2);
        presetSlot3 = (Button) presetLayout.findViewById(R.id.preset3);
        presetSlot4 = (Button) presetLayout.findViewById(R.id.preset4);
        presetSlot5 = (Button) presetLayout.findViewById(R.id.preset5);
        presetSlot6 = (Button) presetLayout.findViewById(R.id.preset6);
        presetSlot7 = (Button) presetLayout.findViewById(R.id.preset7);
        presetSlot8 = (Button) presetLayout.findViewById(R.id.preset8);
        hintText = (TextView) presetLayout.findViewById(R.id.hint);
        focusingSection = (LinearLayout) presetLayout.findViewById(R.id.focusing_section);
        apertureSection = (LinearLayout) presetLayout.findViewById(R.id.aperture_section);
        zoomSection = (LinearLayout) presetLayout.findViewById(R.id.zoom_section);
        parentSection = (RelativeLayout) presetLayout.findViewById(R.id.parent_section);
        apertureReduButton = (Button) presetLayout.findViewById(R.id.aperture_redu);
        apertureAddButton = (Button) presetLayout.findViewById(R.id.aperture_add);
        zoomReduButton = (Button) presetLayout.findViewById(R.id.zoom_redu);
        moreZoomReduButton = (Button) presetLayout.findViewById(R.id.more_zoom_redu);
        zoomAddButton = (Button) presetLayout.findViewById(R.id.zoom_add);
        moreZoomAddButton = (Button) presetLayout.findViewById(R.id.more_zoom_add);
        focusReduButton = (Button) presetLayout.findViewById(R.id.focus_redu);
        focusAddButton = (Button) presetLayout.findViewById(R.id.focus_add);

        presetSlot1.setOnClickListener(this);
        presetSlot2.setOnClickListener(this);
        presetSlot3.setOnClickListener(this);
        presetSlot4.setOnClickListener(this);
        presetSlot5.setOnClickListener(this);
        presetSlot6.setOnClickListener(this);
        presetSlot7.setOnClickListener(this);
        presetSlot8.setOnClickListener(this);
        // Tap and long press on a slot send different commands (35 for a tap, 33 for a long
        // press), so both listeners are needed.
        presetSlot1.setOnLongClickListener(this);
        presetSlot2.setOnLongClickListener(this);
        presetSlot3.setOnLongClickListener(this);
        presetSlot4.setOnLongClickListener(this);
        presetSlot5.setOnLongClickListener(this);
        presetSlot6.setOnLongClickListener(this);
        presetSlot7.setOnLongClickListener(this);
        presetSlot8.setOnLongClickListener(this);
        // Each lens button's tag is an Integer command code; onTouch reads it back with an (int)
        // cast, so it must stay an Integer.
        apertureReduButton.setOnTouchListener(this);
        apertureReduButton.setTag(13);
        apertureAddButton.setOnTouchListener(this);
        apertureAddButton.setTag(12);
        zoomReduButton.setOnTouchListener(this);
        moreZoomReduButton.setOnTouchListener(this);
        zoomReduButton.setTag(15);
        // The second zoom pair shares tags with the first, so either button of a pair sends the
        // same command.
        moreZoomReduButton.setTag(15);
        zoomAddButton.setOnTouchListener(this);
        moreZoomAddButton.setOnTouchListener(this);
        zoomAddButton.setTag(14);
        moreZoomAddButton.setTag(14);
        focusReduButton.setOnTouchListener(this);
        focusReduButton.setTag(17);
        focusAddButton.setOnTouchListener(this);
        focusAddButton.setTag(16);

        // These lookups search this view's children, so they only succeed after addView above;
        // mainSection is the same view as parentSection.
        mainSection = findViewById(R.id.parent_section);
        moreSection = findViewById(R.id.parent_section_more);
        // The panel always starts on the main section; back and flings are the only ways to
        // switch.
        moreSection.setVisibility(GONE);
        mainSection.setVisibility(VISIBLE);

        // Receives events only through onTouchEvent, that is, touches no child consumed.
        gestureDetector = new GestureDetector(mContext, this);
        //更多窗口控件
        presetDigit0 = (TextView) presetLayout.findViewById(R.id.btn_preset_0);
        presetDigit1 = (TextView) presetLayout.findViewById(R.id.btn_preset_1);
        presetDigit2 = (TextView) presetLayout.findViewById(R.id.btn_preset_2);
        presetDigit3 = (TextView) presetLayout.findViewById(R.id.btn_preset_3);
        presetDigit4 = (TextView) presetLayout.findViewById(R.id.btn_preset_4);
        presetDigit5 = (TextView) presetLayout.findViewById(R.id.btn_preset_5);
        presetDigit6 = (TextView) presetLayout.findViewById(R.id.btn_preset_6);
        presetDigit7 = (TextView) presetLayout.findViewById(R.id.btn_preset_7);
        presetDigit8 = (TextView) presetLayout.findViewById(R.id.btn_preset_8);
        presetDigit9 = (TextView) presetLayout.findViewById(R.id.btn_preset_9);
        presetBackButton = (Button) presetLayout.findViewById(R.id.btn_preset_back);
        presetDelButton = (Button) presetLayout.findViewById(R.id.btn_preset_del);
        presetGetButton = (Button) presetLayout.findViewById(R.id.btn_preset_get);
        presetSetButton = (Button) presetLayout.findViewById(R.id.btn_preset_set);
        // onClick reads each digit from the view's tag, so every digit view needs a tag holding
        // its number.
        presetDigit0.setOnClickListener(this);
        presetDigit1.setOnClickListener(this);
        presetDigit2.setOnClickListener(this);
        presetDigit3.setOnClickListener(this);
        presetDigit4.setOnClickListener(this);
        presetDigit5.setOnClickListener(this);
        presetDigit6.setOnClickListener(this);
        presetDigit7.setOnClickListener(this);
        presetDigit8.setOnClickListener(this);
        presetDigit9.setOnClickListener(this);
        presetBackButton.setOnClickListener(this);
        presetDelButton.setOnClickListener(this);
        // A click deletes one character and a long press clears the field (see onLongClick).
        presetDelButton.setOnLongClickListener(this);
        presetGetButton.setOnClickListener(this);
        presetSetButton.setOnClickListener(this);
        presetEdit = (EditText) presetLayout.findViewById(R.id.edt_preset);
        presetEdit.setOnEditorActionListener(this);
        presetEdit.setOnFocusChangeListener(this);
        presetEdit.setOnClickListener(this);
        // The touch listener returns true for this field, which keeps its own touch handling from
        // running; text arrives through the digit buttons instead.
        presetEdit.setOnTouchListener(this);
        presetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An empty field (for example after the last digit is deleted) throws
                    // NumberFormatException, which is caught, so clearing shows no warning.
                    int preset = Integer.valueOf(String.valueOf(s));
                    //  支持1～255个预置位
                    if ((preset > 255) || (preset < 1)) {
                        ToastUtils.showShortToast("输入的预置点值不合法！");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * May be null; every send in this class checks for null first, and the repeat timer checks on
     * each tick.
     */
    public void setControlListener(PtzOverlay.PtzControlListener ptzController) {
        this.ptzController = ptzController;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_preset_0:
            case R.id.btn_preset_1:
            case R.id.btn_preset_2:
            case R.id.btn_preset_3:
            case R.id.btn_preset_4:
            case R.id.btn_preset_5:
            case R.id.btn_preset_6:
            case R.id.btn_preset_7:
            case R.id.btn_preset_8:
            case R.id.btn_preset_9: {
                // The tag must be a decimal string or number; a missing tag would become "null"
                // and fail to parse. The digit is appended at the end, not at the cursor.
                int digit = Integer.parseInt(String.valueOf(v.getTag()));
                presetEdit.getText().append(String.valueOf(digit));
                break;
            }
            case R.id.edt_preset:
                // Only hides the soft keyboard; nothing is sent.
                InputMethodManager mInputMethodManager = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //获取InputMethodManager状态
                boolean isOpen = mInputMethodManager != null && mInputMethodManager.isActive();
                if (isOpen) {
                    //隐藏
                    mInputMethodManager.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
                }
                break;
            case R.id.btn_preset_back:
                // Only switches from the extra section back to the main one; pressing it on the
                // main section does nothing.
                if (moreSection.getVisibility() == VISIBLE) {
                    moreSection.setVisibility(GONE);
                    mainSection.setVisibility(VISIBLE);
                }
                break;
            case R.id.btn_preset_del: {
                // Drops the last character, e.g. "123" becomes "12", then moves the cursor to the
                // end because setText resets it.
                String editText = presetEdit.getText().toString();
                if (editText.length() > 0) {
                    editText = editText.substring(0, editText.length() - 1);
                    presetEdit.setText(editText);
                    presetEdit.setSelection(presetEdit.getText().length());
                }
                break;
            }
            case R.id.btn_preset_get:
                try {
                    // Same 1 to 255 range check as the text watcher; an empty or non-numeric field
                    // throws, is caught, and nothing is sent. A valid value is sent as command 35,
                    // the same command a preset slot tap sends.
                    int preset = Integer.parseInt(String.valueOf(presetEdit.getText()));
                    //  支持1～255个预置位
                    if ((preset > 255) || (preset < 1)) {
                        ToastUtils.showShortToast("输入的预置点值不合法！");
                    } else {
                        if (ptzController != null) {
                            ptzController.sendPtzCommand(35, preset, 0);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_preset_set:
                try {
                    // Mirrors btn_preset_get but sends command 33, the code a long press on a
                    // preset slot sends. The success toast shows only when a controller was
                    // present to send it.
                    int preset = Integer.parseInt(String.valueOf(presetEdit.getText()));
                    //  支持1～255个预置位
                    if ((preset > 255) || (preset < 1)) {
                        ToastUtils.showShortToast(R.string.not_support_valu);
                    } else {
                        if (ptzController != null) {
                            ptzController.sendPtzCommand(33, preset, 0);
                            ToastUtils.showShortToast(R.string.set_ok);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.preset1:
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8: {
                Log.e("PTZview", "onClickonClick: ");
                // The cast needs a String tag; preset slots send command 35 with their own number
                // and skip the range check the text field gets.
                int preset = Integer.parseInt((String) v.getTag());
                if (ptzController != null) {
                    ptzController.sendPtzCommand(35, preset, 0);
                }
                break;
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves the editor action unhandled, so the framework's default handling
        // for it still runs after the keyboard is hidden.
        InputMethodManager mInputMethodManager = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取InputMethodManager状态
        boolean isOpen = mInputMethodManager != null && mInputMethodManager.isActive();
        if (isOpen) {
            //隐藏
            mInputMethodManager.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts when the finger ends more than 10 px from where it started and horizontal
        // speed exceeds 50 px/s. For example, moving from x=200 to x=80 at -300 px/s goes to the
        // extra section; the reverse returns to main.
        if (((e2.getX() - e1.getX()) > 10) && (Math.abs(velocityX) > 50)) {
            if (moreSection.getVisibility() == VISIBLE) {
                moreSection.setVisibility(GONE);
                mainSection.setVisibility(VISIBLE);
            }
        } else if (((e1.getX() - e2.getX()) > 10) && (Math.abs(velocityX) > 50)) {
            if (mainSection.getVisibility() == VISIBLE) {
                moreSection.setVisibility(VISIBLE);
                mainSection.setVisibility(GONE);
            }
        }
        // The return value is unused, because onTouchEvent returns true whatever the detector
        // reports.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        // Runs on both gaining and losing focus, so the soft keyboard is hidden either way.
        InputMethodManager mInputMethodManager = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取InputMethodManager状态
        boolean isOpen = mInputMethodManager != null && mInputMethodManager.isActive();
        if (isOpen) {
            //隐藏
            mInputMethodManager.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true at the end consumes every long press, so no click follows it.
        int id = view.getId();
        switch (id) {
            case R.id.btn_preset_del:
                presetEdit.setText("");
                break;

            // Same as the other slots: command 33 with the slot's tag as preset number, plus a
            // success toast when a controller exists.
            case R.id.preset1: {
                int preset = Integer.parseInt((String) view.getTag());
                if (ptzController != null) {
                    ptzController.sendPtzCommand(33, preset, 0);
                    ToastUtils.showShortToast(R.string.set_ok);
                }
                break;
            }
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8: {
                int preset = Integer.parseInt((String) view.getTag());

                if (ptzController != null) {
                    ptzController.sendPtzCommand(33, preset, 0);
                    ToastUtils.showShortToast(R.string.set_ok);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every path returns true, so each touch on a view using this listener is consumed, and
        // that view's own touch handling (focus, cursor, click) never runs.
        int id = v.getId();
        switch (id) {
            case R.id.edt_preset:
                InputMethodManager mInputMethodManager = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //获取InputMethodManager状态
                boolean isOpen = mInputMethodManager != null && mInputMethodManager.isActive();
                if (isOpen) {
                    //隐藏
                    mInputMethodManager.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
                }
                break;
            case R.id.zoom_redu:
            case R.id.zoom_add:
            case R.id.more_zoom_redu:
            case R.id.more_zoom_add:
            case R.id.focus_redu:
            case R.id.focus_add:
            case R.id.aperture_redu:
            case R.id.aperture_add: {
                final int action = event.getAction();
                // Read on every event, including ACTION_MOVE, so the timer always repeats the
                // command of the button last touched.
                activeCommand = (int) v.getTag();
                switch (action) {
                    // The repeat timer starts only when a controller is present; without one the
                    // press is still consumed.
                    case MotionEvent.ACTION_DOWN: {
                        Log.e("PTZview", "onTouch: ACTION_DOWN");
                        if (ptzController != null) {
                            //TODO:这里对开始移动镜头有一个缩放的速率比例改变参数，需要根据实际情况进行改动
                            ptzController.sendPtzCommand(activeCommand, 40, 0);
                            startRepeat();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel is treated like release, so a press taken over by a parent (for
                    // example during a swipe) still stops the lens and the timer.
                    case MotionEvent.ACTION_UP: {
                        Log.e("PTZview", "onTouch: ACTION_UP");
                        if (ptzController != null) {
                            // Code 0 with zero arguments is what release (or a cancelled press)
                            // sends. Other actions such as ACTION_MOVE fall through and are
                            // consumed without sending anything.
                            ptzController.sendPtzCommand(0, 0, 0);
                        }
                        cancelRepeat();
                        return true;
                    }
                }
                // ACTION_MOVE and other actions land here and are consumed without sending.
                return true;
            }
        }
        return true;
    }

    //预置位向左向右滑动显示隐藏
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets only touches that no child consumed. Returning true keeps the whole gesture stream
        // coming to this view, which the detector needs to recognise a fling.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Values of 3 or more show the zoom and focusing sections; lower values change nothing, so
     * sections stay as the layout or setSupFocus left them.
     */
    public void setDevType(int devType){
        this.devType = devType;
        if (devType >= 3){
            zoomSection.setVisibility(View.VISIBLE);
            focusingSection.setVisibility(View.VISIBLE);
        }
        postInvalidate();
    }

    /**
     * Both sections and the two extra zoom buttons follow supFocus. Whichever of this and
     * setDevType runs last decides the sections' visibility.
     */
    public void setSupFocus(boolean supFocus) {
        supportFocus = supFocus;
        focusingSection.setVisibility(supportFocus ? View.VISIBLE : View.GONE);
        zoomSection.setVisibility(supportFocus ? View.VISIBLE : View.GONE);
        moreZoomReduButton.setVisibility(supportFocus ? View.VISIBLE : View.GONE);
        moreZoomAddButton.setVisibility(supportFocus ? View.VISIBLE : View.GONE);

        // The preset field's params must be LinearLayout.LayoutParams, because its parent row is
        // assumed to be a LinearLayout.
        float wPreset = 0.0f;
        LinearLayout.LayoutParams presetLayoutparams;
        // With the extra zoom buttons showing, the field shares its row with them using width 0
        // and weight 3; otherwise it fills the row with weight 0. The params are changed in place.
        if (moreZoomReduButton.getVisibility() == VISIBLE) {
            wPreset = 3.0f;
            presetLayoutparams = (LayoutParams) presetEdit.getLayoutParams();
            presetLayoutparams.width = 0;
            presetLayoutparams.weight = wPreset;
        } else {
            presetLayoutparams = (LayoutParams) presetEdit.getLayoutParams();
            presetLayoutparams.width = LayoutParams.MATCH_PARENT;
            presetLayoutparams.weight = wPreset;
        }
    }
}
