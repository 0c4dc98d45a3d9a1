/*
 * Plays back a remote device's recordings for one selected day. Record segments are drawn as
 * coloured bars on a horizontally scrollable time ruler, and dragging the ruler picks the time to
 * seek to. A date chosen from intent extras, the previous/next buttons or the date picker posts
 * MSG_SELECT_DATE, which resets playback, starts a record search and refreshes the list of days
 * that have recordings. Search callbacks collect events in avEvents; onSearchEnd turns them into
 * day-relative timeDistances and posts MSG_SEARCH_END, so drawRecordCover lays out the bars and
 * starts playback on the handler's thread. progressRunnable polls the player each second to move
 * the ruler and to detect the end, while a touch release starts a 100 ms settle poll that seeks
 * once the drag stops.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.views.DatePicker;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.bean.TimeDistance;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.ObservableScrollView;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.RemotePlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RemotePlayBackActivity extends TsclientBaseActivity implements View.OnClickListener, NetDevManager.EventListener, NetDevManager.ReplayListener, NetDevManager.SearchListener, ObservableScrollView.ScrollViewListener {
    private static final String TAG = "RemotePlayBackActivity";

    /**
     * Message codes for handler; callbacks post these so that view changes run on the handler's
     * thread.
     */
    private static final int MSG_SEARCH_END = 1;
    private static final int MSG_SELECT_DATE = 2;
    private static final int MSG_SCROLL_SEEKBAR = 3;
    private static final int MSG_SCROLL_SETTLE = 4;
    private static final int MSG_REPLAY_END = 5;
    private static final int MSG_CALL_FAIL = 7;
    private static final int MSG_NO_COVER = 8;

    // Playback states kept in the tag of the GL view
    private static final int RSDK_UNCONNECT = 0;
    /**
     * Values kept in glView's tag; resumePlayback acts only when the tag is RSDK_PLAY_PAUSE.
     */
    private static final int RSDK_PLAYING = 1;
    private static final int RSDK_PLAY_PAUSE = 2;

    private TextView curDateView, curTimeView, devNameText,beforeDayView,futureDayView;
    private CheckBox voiceCheckBox;
    private ImageView captureButton;
    private GL2JNIView glView;

    private LinearLayout recordCoverLayout;
    private RelativeLayout timeViewContainerLayout, timeViewContainer, glviewContainer,titleLayout,footerLayout;
    private TimeView timeView;

    /**
     * Raw events from the record search; timeDistances holds the same segments as seconds since
     * midnight of the selected day.
     */
    private List<CppStruct.SAvEvent> avEvents;
    private List<TimeDistance> timeDistances;

    private RemotePlayer player;
    private NetDevManager.DeviceNode selectedDevice;

    /**
     * Index into timeDistances of the segment whose start drawRecordCover uses as the first seek
     * time.
     */
    private int selectedIndex;
    private int selectedYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Month is 1-based here, unlike Calendar.MONTH, hence the +1.
     */
    private int selectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private int selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Days that have recordings, in formatDay's unpadded "year-month-day" form, used to mark cells
     * in the date picker.
     */
    private List<String> dateList = new ArrayList<>();
    private DatePicker datePicker;

    private ObservableScrollView horizontalScrollView;
    /**
     * Scroll X from the previous settle check in MSG_SCROLL_SETTLE. Two equal readings 100 ms apart
     * mean the drag has stopped.
     */
    private int lastScrollX;
    /**
     * Reads and writes curDateView's text; with "yyy" a four-digit year still prints in full,
     * matching what setDate writes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");
    /**
     * Milliseconds since midnight of the selected day, taken from the ruler position or a segment
     * start.
     */
    private long seekTime;
    PopupWindow popupWindow;
    /**
     * Epoch seconds (plus zone) of midnight on the selected day, set in searchRecordFile2;
     * subtracting it turns device and player times into day-relative seconds.
     */
    long timeOffset;

    /**
     * True from touch down until the scroll settles; meanwhile progress updates leave the ruler
     * and time text alone.
     */
    private boolean isScrolling;
    /**
     * Set by onReplayEnd(1); the PlayerIsOver check in progressRunnable runs only after that.
     */
    private boolean playerReady;
    private Runnable progressRunnable;

    /**
     * Fills a local calendar (month converted to 0-based); the current milliseconds stay set but
     * the division by 1000 drops them. zone is added, and since every caller passes the same
     * offset, it cancels out when two results are subtracted.
     */
    public static long toEpochSeconds(int year, int month, int day, int hour, int minuts, int second, int zone) {
        GregorianCalendar gl = new GregorianCalendar();
        gl.set(year, month - 1, day, hour, minuts, second);
        return gl.getTimeInMillis() / 1000 + zone;
    }

    /**
     * Same conversion as toEpochSeconds, taking its fields from a device time structure.
     */
    public static long dayToEpochSeconds(CppStruct.STimeDay day, int zone) {
        GregorianCalendar gl = new GregorianCalendar();
        gl.set(day.year, day.month - 1, day.day, day.hour, day.minute, day.second);
        return gl.getTimeInMillis() / 1000 + zone;
    }

    /**
     * Shows hours and minutes only; the second argument is not displayed.
     */
    private void setCurTimeText(int hour, int minute, int second) {
        if (curTimeView != null) {
            curTimeView.setText(String.format("%02d:%02d", hour, minute));
        }
    }

    /**
     * time is milliseconds since midnight; e.g. 3723000 gives 3723 s, split into 1:02:03 on the
     * selected date. With a live session the device is asked to seek; otherwise playback is
     * started afresh from seekTime via scrollToStartTime.
     */
    private void seekRemoteTime(long time) {
        if (player.getSession() != null) {
            CppStruct.STimeDay day = new CppStruct.STimeDay();
            int timeSeconds = (int) (time / 1000);
            day.year = (short) selectedYear;
            day.month = (byte) selectedMonth;
            day.day = (byte) selectedDay;
            day.hour = hourOf(timeSeconds);
            day.minute = minuteOf(timeSeconds);
            day.second = secondOf(timeSeconds);
            // Ruler x is the time's pixel plus the ruler's leading space, the same mapping used
            // everywhere the ruler is scrolled.
            horizontalScrollView.scrollTo(timeView.timeToPixel(timeSeconds, true) + timeView.getSpace(), 0);
            Log.i(TAG, "下一段或者本段seek的时间: " + formatDayTime(day));
            // The device gets both the broken-down time and its epoch-seconds form.
            if (NetDevManager.getInstance().replaySeek(player.getSession(), day, toEpochSeconds(day.year, day.month, day.day, day.hour, day.minute, day.second, timeZoneOffset()))) {
                // On a successful seek, frames buffered before it are dropped, and polling resumes
                // after 3 s so the old position is not reported in between.
                AVPlaySDK.getInstance().PlayerClearBuffer(player.getPlayerHandle());
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(progressRunnable, 3000);
            } else {
                Log.i(TAG, "seekRemotTime: fail");
            }
        } else {
            scrollToStartTime();
        }
    }

    @Override
    public void initViews() {
        // Keeps the screen on during playback and requests fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getAttributes().flags = getWindow().getAttributes().flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        captureButton = findView(R.id.remote_to_capture);
        captureButton.setOnClickListener(this);
        voiceCheckBox = findView(R.id.remote_play_voice);
        devNameText = findView(R.id.remote_dev_name);
        beforeDayView=findView(R.id.befor_day);
        futureDayView=findView(R.id.future_day);
        titleLayout=findView(R.id.play_back_title);
        footerLayout=findView(R.id.play_back_footer);
        futureDayView.setOnClickListener(this);
        beforeDayView.setOnClickListener(this);
        voiceCheckBox.setOnClickListener(this);
        glviewContainer = findView(R.id.Glview_container);
        timeViewContainer = findView(R.id.timeViewCont);
        horizontalScrollView = findView(R.id.horizontalScrollView);
        curTimeView = findView(R.id.curTime);
        curDateView = findView(R.id.curDate);
        curDateView.setOnClickListener(this);
        timeViewContainerLayout = findView(R.id.timeViewcontainer);
        glView = (GL2JNIView) findViewById(R.id.glview);
        // The video view starts hidden and unconnected; startPlayback shows it on success.
        glView.setTag(RSDK_UNCONNECT);
        glView.setVisibility(View.GONE);
        glviewContainer.setBackgroundColor(Color.BLACK);
        // Tapping the video flips the title bar, footer, voice toggle and capture button, each
        // from its own current visibility.
        glviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                footerLayout.setVisibility(footerLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                titleLayout.setVisibility(titleLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                voiceCheckBox.setVisibility(voiceCheckBox.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                captureButton.setVisibility(captureButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }
        });
        // Holds one coloured View per record segment, laid over the ruler by layoutRecordCover.
        recordCoverLayout = new LinearLayout(this);
        timeView = new TimeView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(timeView.getTimewViewWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        // Half-screen margins on both sides let any ruler point, including the first and last,
        // scroll to the screen centre.
        layoutParams.setMargins(ScreenUtils.getScreenWidth() / 2, 0, ScreenUtils.getScreenWidth() / 2, 0);
        timeView.setLayoutParams(layoutParams);
        timeViewContainer.addView(timeView);
        horizontalScrollView.setScrollViewListener(this);
        // Must run after timeView exists, because the cover layout copies its width.
        layoutRecordCover();

        // Opened without a device id, the screen shows no search. The date comes from intent
        // extras and defaults to today.
        String devID = getIntent().getStringExtra("devID");
        if (devID != null&&!devID.isEmpty()) {
            selectedYear = getIntent().getIntExtra("selectYear",selectedYear);
            selectedMonth = getIntent().getIntExtra("selectMonth",selectedMonth);
            selectedDay = getIntent().getIntExtra("selectDay",selectedDay);
            selectedDevice=NetDevManager.getInstance().getDevice(devID);
            // Posted rather than called, so the search runs only after the code now running on
            // this thread returns.
            handler.sendEmptyMessage(MSG_SELECT_DATE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_playback;
    }

    @Override
    public void hideLoading() {
        super.setLoadingVisibility(View.GONE);
    }

    @Override
    public void initData() {
        avEvents = new ArrayList<>();
        timeDistances = new ArrayList<>();
        // Registers for device errors; onError filters them by the selected device.
        NetDevManager.getInstance().setEventListener(this);
        glView.renderer.selectMode(-1);
        player = new RemotePlayer(glView, this);
        // Writes the date text that onClick and showDatePicker later parse back.
        setDate(selectedYear, selectedMonth, selectedDay);
        // Reschedules itself every second. Player time is in the same zone-adjusted epoch seconds
        // as timeOffset; e.g. timeOffset + 3600 becomes 3600, shown as 01:00. A non-positive
        // reading is logged and polling continues.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The end check applies only after onReplayEnd(1); polling then stops and the UI
                // thread resets playback.
                if (playerReady && AVPlaySDK.getInstance().PlayerIsOver(player.getPlayerHandle()) == 1) {
                    handler.removeCallbacks(progressRunnable);
                    handler.sendEmptyMessage(MSG_REPLAY_END);
                    return;
                }

                int time = AVPlaySDK.getInstance().PlayerGetCurrentTime(player.getPlayerHandle());
                if (time > 0) {
                    int currentTime = (int) (time - timeOffset);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SCROLL_SEEKBAR;
                    message.arg2 = currentTime;
                    handler.sendMessage(message);
                } else {
                    Log.i(TAG, "run: PlayerGetCurrentTime is incorrect");
                }
                handler.postDelayed(this, 1000);
            }
        };

        // Returning false lets the scroll view still handle the touch. On release, settle polling
        // starts in MSG_SCROLL_SETTLE.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The scroll view travels as msg.obj; the first check compares against
                        // whatever lastScrollX holds, so normally one more poll runs before the
                        // position counts as settled.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SCROLL_SETTLE, view), 100);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Only x strictly inside the ruler's padded range maps to a time; outside it the text shows
     * 00:00 and seekTime keeps its previous value.
     */
    @Override
    public void onScrollChanged2(ObservableScrollView observableScrollView, int x, int y, int oldX, int oldY) {
        if (x > timeView.getSpace() && x < (timeView.getTimewViewWidth() - timeView.getSpace())) {
            long currentTime = timeView.pixelToTime(x);
            seekTime = currentTime * 1000;
            // Shows hours, minutes and seconds here, whereas progress updates show hours and
            // minutes.
            curTimeView.setText(formatTime(seekTime));
        } else {
            curTimeView.setText("00:00");
        }
    }

    @Override
    public void onLoginResult(String devID, boolean login) {}

    /**
     * Errors for other devices are ignored; a match posts MSG_CALL_FAIL so the toast and reset run
     * on the handler's thread.
     */
    @Override
    public void onError(String devID, String msg, int errorCode) {
        if (selectedDevice != null) {
            if (selectedDevice.getDevID().equals(devID)) {
                handler.sendEmptyMessage(MSG_CALL_FAIL);
            }
        }
    }

    public void imgBack(View view) {
        // Returns to portrait before finishing.
        ScreenUtils.setPortrait(this);
        finish();
    }

    @Override
    public void onSearchResult(ArrayList<CppStruct.SAvEvent> list) {
        // Each batch is appended; onSearchEnd converts the whole accumulated list.
        Log.i(TAG, "onFetch: " + list.size());
        if (!avEvents.contains(list)) {
            avEvents.addAll(list);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.befor_day:
            case R.id.future_day:
            // The button's tag string is the day delta added to the shown date; on the first of a
            // month a delta of -1 gives the previous month's last day.
            Calendar calendar = Calendar.getInstance();
            Date wantDate = null;
            try {
                wantDate = dateFormat.parse(curDateView.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(wantDate);
            // The delta is added as calendar days, so a day with a clock change still moves by one.
            calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf((String) view.getTag()));
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH) + 1;
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            curDateView.setText(dateFormat.format(calendar.getTime()));
            // The new date then triggers a fresh search like any other date change.
            handler.sendEmptyMessage(MSG_SELECT_DATE);
                break;
            case R.id.curDate:{
                showDatePicker(curDateView,true);
                break;
            }
            case R.id.remote_play_voice: {
                if (voiceCheckBox.isChecked()) {
                    // If audio cannot be enabled, the checkbox is unticked so it matches the
                    // player.
                    if (!player.setVolume(true)) {
                        voiceCheckBox.setChecked(false);
                    }
                } else {
                    player.setVolume(false);
                }
                break;
            }
            case R.id.remote_to_capture: {
                // The picture goes to the media path QrCodeParser gives for the picture type.
                String path = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_PICTURE);
                player.capturePicture(path);
                break;
            }
            case R.id.tsclient_left_img:{
                // Playback and polling stop before the activity finishes.
                player.stopPlayback();
                handler.removeCallbacks(progressRunnable);
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens a picker at the month shown in textView. With isRefreshVideoList, a picked date
     * becomes the selected date and starts a new search; the text is updated either way.
     */
    private void showDatePicker(final TextView textView , final boolean isRefreshVideoList){
        if(textView==null)return;
        String[]tempDate=(textView.getText().toString()).split("-");
        // Integer.valueOf strips leading zeros, e.g. "03" becomes "3", for the picker's integer
        // setters.
        tempDate[1]=(""+Integer.valueOf(tempDate[1]));
        tempDate[2]=(""+Integer.valueOf(tempDate[2]));
        final AlertDialog alertDate = new AlertDialog.Builder(RemotePlayBackActivity.this,R.style.dialog).create();
        // The dialog is shown first, and its window content is then replaced by the picker.
        alertDate.show();
        final Calendar c = Calendar.getInstance();
        c.set(Integer.valueOf(tempDate[0]), Integer.valueOf(tempDate[1]) - 1, Integer.valueOf(tempDate[2]));
        datePicker = new DatePicker(RemotePlayBackActivity.this);
        datePicker.setFestivalDisplay(false);
        datePicker.setTodayDisplay(false);
        datePicker.setDate(Integer.parseInt(tempDate[0]),Integer.parseInt(tempDate[1]));
        datePicker.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                if(isRefreshVideoList){
                // The picker reports the date as "year-month-day" and it is split on "-".
                String s[]=date.split("-");
                selectedYear=Integer.parseInt(s[0]);
                selectedMonth=Integer.parseInt(s[1]);
                selectedDay=Integer.parseInt(s[2]);
                handler.sendEmptyMessage(MSG_SELECT_DATE);
                }
                textView.setText(date);
                alertDate.dismiss();
            }
        });
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(com.blankj.utilcode.utils.SizeUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDate.getWindow().setContentView(datePicker, p);
        alertDate.getWindow().setGravity(Gravity.CENTER);
        // Marking dates is attempted only when there is a device and getRecordDateList has filled
        // dateList. Those entries use formatDay's unpadded form. The decor draws a filled circle
        // half a cell wide.
        if(isRefreshVideoList&&(selectedDevice != null)) {
            if (dateList.size() > 0) {
                cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().clearMarks();
                cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().setDecorBG(dateList);
                datePicker.setDPDecor(new cn.aigestudio.datepicker.bizs.decors.DPDecor() {
                    @Override
                    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                        paint.setColor(ContextCompat.getColor(RemotePlayBackActivity.this, R.color.remote_date));
                        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
                    }
                });
            }
        }
    }

    /**
     * Clears previous results, fixes timeOffset at midnight of the selected day, and starts the
     * device search with this activity as listener. A false return only toasts a retry hint;
     * results arrive through onSearchResult and onSearchEnd.
     */
    private void searchRecordFile2(DevItem devItem) {
        resetPlayback(false);
        CppStruct.STimeDay day = new CppStruct.STimeDay();
        day.year = (short) selectedYear;
        day.month = (byte) selectedMonth;
        day.day = (byte) selectedDay;
        timeOffset = toEpochSeconds(day.year, day.month, day.day, 0, 0, 0, timeZoneOffset());
        Log.e(TAG, "searchFile: " + day.year + "-" + day.month + "-" + day.day);
        // The device is (re)added through addDevice to get the node the search needs.
        NetDevManager.DeviceNode node = NetDevManager.getInstance().addDevice(devItem);
        if (!NetDevManager.getInstance().searchRecordFile(node, day, this)) {
            ToastUtils.showShortToast(R.string.reomte_playback_retry_search_record_file);
        }
    }

    private void setGlViewState(boolean isPlaying) {
        glView.setTag(isPlaying ? RSDK_PLAYING : RSDK_PLAY_PAUSE);
    }

    /**
     * time is in milliseconds and the list is treated as ordered by start time. With segments
     * [100,200) and [300,400) seconds: 150 s gives 0, 250 s (in the gap) gives 1, the next
     * segment, and 400 s (end of the last) gives -1. Empty lists, non-positive times and times
     * outside all segments give -1.
     */
    private int findTimeDistanceIndex(long time) {
        if (timeDistances == null || timeDistances.size() == 0) return -1;
        if (time <= 0) return -1;
        long currentTime = time / 1000;
        if (currentTime < timeDistances.get(0).startTime || currentTime > timeDistances.get(timeDistances.size() - 1).endTime)
            return -1;
        for (int i = 0; i < timeDistances.size(); i++) {
            if (currentTime >= timeDistances.get(i).startTime && currentTime < timeDistances.get(i).endTime) {
                return i;
            } else if (i != timeDistances.size() - 1 && (currentTime >= timeDistances.get(i).endTime && currentTime < timeDistances.get(i + 1).startTime)) {
                return i + 1;
            }
        }
        return -1;
    }

    private String formatDayTime(CppStruct.STimeDay day) {
        return day == null ? "Null" : String.format("%d-%02d-%02d %02d:%02d:%02d", day.year, day.month, day.day, day.hour, day.minute, day.second);
    }

    private void setDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        curDateView.setText(String.format("%d-%02d-%02d", year, month, day));
    }

    /**
     * seek=true keeps the search results and bars so the user can seek again; false clears them
     * ahead of a new search. Either way the player stops, polling ends, the view hides, audio goes
     * off and playerReady is cleared.
     */
    private void resetPlayback(boolean seek) {
        if (!seek) {
            avEvents.clear();
            timeDistances.clear();
            recordCoverLayout.removeAllViews();
        }
        player.stopPlayback();
        handler.removeCallbacks(progressRunnable); // no progress is polled from a stopped player
        glView.setVisibility(View.GONE);
        glView.setTag(RSDK_UNCONNECT);
        player.setVolume(false);
        voiceCheckBox.setChecked(false);
        playerReady = false;
    }

    /**
     * Expects seconds since midnight, so 0 to 86399 yields hours 0 to 23 within a byte.
     */
    private byte hourOf(long timeSeconds) {
        return (byte) (timeSeconds / 3600);
    }

    private String formatDay(CppStruct.STimeDay day) {
        return day == null ? "Null" : String.format("%d-%d-%d", day.year, day.month, day.day);
    }

    private byte minuteOf(long timeSeconds) {
        return (byte) (timeSeconds % 3600 / 60);
    }

    private byte secondOf(long timeSeconds) {
        return (byte) (timeSeconds % 60);
    }

    /**
     * Milliseconds to "HH:mm:ss", e.g. 3723000 gives "01:02:03"; negative input gives an empty
     * string.
     */
    private String formatTime(long time) {
        long timeSeconds = time / 1000;
        if (timeSeconds < 0) return "";
        byte hour = hourOf(timeSeconds);
        byte minut = minuteOf(timeSeconds);
        byte second = secondOf(timeSeconds);
        return String.format("%02d:%02d:%02d", hour, minut, second);
    }

    /**
     * Lays bars left to right in a horizontal LinearLayout, each placed by a left margin measured
     * from the previous bar's right edge, which right accumulates. Afterwards playback starts at
     * the start of the segment at selectedIndex.
     */
    private void drawRecordCover() {
        recordCoverLayout.removeAllViews();
        long lastOffset = 0;
        long right = 0;
        for (int i = 0; i < timeDistances.size(); i++) {
            TimeDistance odr = timeDistances.get(i);
            long startTime = odr.startTime;
            // A start closer than the minimum interval to the previous end is snapped to it so the
            // bars join; lastOffset starts at 0, so this applies near midnight too.
            if (startTime - lastOffset < timeView.getMinInterval()) startTime = lastOffset;
            timeView.timeToPixel(startTime - lastOffset, true);
            // Includes the ruler's leading space so bars share the ruler's pixel coordinates.
            int absPos = timeView.timeToPixel(startTime, true) + timeView.getSpace();
            View timeRecordView = new View(RemotePlayBackActivity.this);
            long realOffset = (odr.endTime) - startTime;
            int timelenght = timeView.timeToPixel(realOffset , false);
            lastOffset = odr.endTime;
            int leftmagin = (int) (absPos - right);
            Log.i(TAG, String.format("DrawRecordCoverView: index:%d, last:%d, margin:%d, abs pos:%d", i, right, leftmagin, absPos));
            // Overlap with the previous bar is trimmed: at right 500 px, absPos 480 and width 100,
            // the margin -20 becomes 0, the width becomes 80, and right reaches 580.
            if (leftmagin < 0) {
                timelenght += leftmagin;
                leftmagin = 0;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(timelenght, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(leftmagin, 0, 0, 0);
            timeRecordView.setLayoutParams(layoutParams);
            // Alarm segments and normal segments get different colours.
            timeRecordView.setBackgroundColor(ContextCompat.getColor(this, odr.isAlarm ? R.color.alert_remote_playback : R.color.normal_remote_playback));
            recordCoverLayout.addView(timeRecordView);
            right += leftmagin + timelenght;
            Log.i(TAG, String.format("DrawRecordCoverView: margin:%d, 录像长度:%dsec,画面长度:%d, bt:%d, ed:%d", leftmagin, realOffset, timelenght, odr.startTime, odr.endTime));
        }
        if (!timeDistances.isEmpty())
            seekTime = timeDistances.get(selectedIndex).startTime * 1000;
        scrollToStartTime();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void layoutRecordCover() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        RemotePlayBackActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(timeView.getTimewViewWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(displayMetrics.widthPixels / 2, 0, displayMetrics.widthPixels / 2, 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF);
        recordCoverLayout.setLayoutParams(layoutParams);
        timeViewContainer.addView(recordCoverLayout);
    }

    /**
     * Acts only from the paused state. The device must accept the unpause; the tag then becomes
     * playing even if setting the local player state fails, which is only logged.
     */
    private void resumePlayback() {
        if ((int) glView.getTag() == RSDK_PLAY_PAUSE) {
            boolean ok = NetDevManager.getInstance().replayPause(player.getSession(), false);
            if (ok) {
                int ret = AVPlaySDK.getInstance().PlayerSetPlayState(player.getPlayerHandle(), AVPlaySDK.QFPS_Playing);
                if (ret < 0) {
                    Log.i(TAG, "PlayerSetPlayState fail !");
                }
                setGlViewState(true);
            }
        }
    }

    /**
     * Converts seekTime into a time on the selected date, scrolls the ruler there and starts a new
     * playback from it.
     */
    private void scrollToStartTime() {
        long timeSeconds = seekTime / 1000;
        CppStruct.STimeDay day = new CppStruct.STimeDay();
        day.year = (short) selectedYear;
        day.month = (byte) selectedMonth;
        day.day = (byte) selectedDay;
        day.hour = hourOf(timeSeconds);
        day.minute = minuteOf(timeSeconds);
        day.second = secondOf(timeSeconds);

        horizontalScrollView.scrollTo(timeView.timeToPixel(timeSeconds, true) + timeView.getSpace(), 0);
        Log.i(TAG, "第一段开始的时间: " + formatDayTime(day));
        startPlayback(day);
    }

    /**
     * Called when the replay ends: 1 at its end, after which the progress poll waits for the player
     * to be over. Anything else is a failure, reset on the UI thread because resetPlayback changes views.
     */
    @Override
    public void onReplayEnd(int ret) {
        if (ret == 1) {
            playerReady = true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(R.string.dialog_error_title);
                    resetPlayback(true);
                }
            });
        }
    }

    public void startPlayback(CppStruct.STimeDay stTime) {
        // Pending polls are cancelled first so that a restart leaves just one poll loop running.
        handler.removeCallbacks(progressRunnable);
        if (selectedDevice == null || glView == null) {
            Log.i(TAG, "attachData: receiveBean or glview is empty!");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortToast(R.string.no_network);
            return;
        }
        // Audio follows the checkbox before the stream starts.
        player.setVolume(voiceCheckBox.isChecked());
        if (!player.startPlayback(selectedDevice, stTime, this)) {
            Log.e(TAG, "请求视频失败");
            glView.setVisibility(View.GONE);
        } else {
            glView.setVisibility(View.VISIBLE);
            glView.setTag(RSDK_PLAYING);
            // Progress polling starts at once on success; on failure the view stays hidden.
            handler.postDelayed(progressRunnable, 0);
            Log.i(TAG, "请求视频成功，请等待...");
        }
    }

    /**
     * Raw offset in seconds, without daylight saving, e.g. 28800 for UTC+8.
     */
    private static int timeZoneOffset() {
        return Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
    }

    /**
     * An empty result just toasts. Otherwise each event becomes seconds since the selected
     * midnight, e.g. a start at 01:30:00 gives 5400, and a non-zero event code marks it as alarm.
     */
    @Override
    public void onSearchEnd() {
        if (avEvents.size() == 0) {
            handler.sendEmptyMessage(MSG_NO_COVER);
            return;
        }
        timeDistances.clear();
        TimeDistance distance;
        for (int i = 0; i < avEvents.size(); i++) {
            distance = new TimeDistance();
            Log.i(TAG, "onEnd: " + i + "开始时间 --> " + formatDayTime(avEvents.get(i).stBeginTime));
            Log.i(TAG, "onEnd: " + i + "结束时间 --> " + formatDayTime(avEvents.get(i).stEndTime));
            Log.i(TAG, "onEnd: ---------------------------------------");
            distance.startTime = dayToEpochSeconds(avEvents.get(i).stBeginTime, timeZoneOffset()) - timeOffset;
            distance.endTime = dayToEpochSeconds(avEvents.get(i).stEndTime, timeZoneOffset()) - timeOffset;
            distance.isAlarm = avEvents.get(i).event != 0;
            timeDistances.add(distance);
        }
        // Drawing runs from the handler, not from this callback.
        handler.sendEmptyMessage(MSG_SEARCH_END);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream and drops every queued message and runnable, so no poll or seek fires
        // after destroy.
        player.stopPlayback();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup; otherwise it stops playback, returns to portrait and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                player.stopPlayback();
                handler.removeCallbacksAndMessages(null);
                ScreenUtils.setPortrait(this);
                finish();
            }
        }
        // Returning true for every key marks each key-down as handled here.
        return true;
    }

    private void setDevNameText(){
        devNameText.setText(String.format("%s",
                selectedDevice.getDevName()));
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that created the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_END: {
                    drawRecordCover();
                    break;
                }
                case MSG_NO_COVER: {
                    ToastUtils.showShortToast(R.string.remote_playback_no_video_record);
                    break;
                }
                case MSG_REPLAY_END: {
                    resetPlayback(true);
                    break;
                }
                case MSG_SCROLL_SEEKBAR: {
                    // arg2 holds seconds since midnight from progressRunnable.
                    int currentTime = msg.arg2;
                    byte hour = hourOf(currentTime);
                    byte minute = minuteOf(currentTime);
                    byte second = secondOf(currentTime);
                    if (!isScrolling) {
                        horizontalScrollView.scrollTo(timeView.timeToPixel(currentTime, true) + timeView.getSpace(), 0);
                    }
                    if (!isScrolling) setCurTimeText(hour, minute, second);
                    break;
                }
                case MSG_SCROLL_SETTLE: {
                    // Poll until the scroll position settles, then seek to the selected time
                    HorizontalScrollView scrollView = (HorizontalScrollView) msg.obj;
                    // Equal readings 100 ms apart end the drag. A time inside a gap moves forward
                    // to the next segment's start before seeking; a time outside all segments
                    // resets playback but keeps the bars.
                    if (lastScrollX == scrollView.getScrollX()) {
                        isScrolling = false;
                        int curSelectedIndex = findTimeDistanceIndex(seekTime);
                        if (curSelectedIndex != -1) {
                            if (timeDistances.get(curSelectedIndex).startTime * 1000 > seekTime) {
                                seekTime = timeDistances.get(curSelectedIndex).startTime * 1000;
                            }
                            seekRemoteTime(seekTime);
                            resumePlayback();
                        } else {
                            resetPlayback(true);
                        }

                    } else {
                        // Re-posts first, then stores the current x for the next comparison.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SCROLL_SETTLE, scrollView), 100);
                        lastScrollX = scrollView.getScrollX();
                    }
                    break;
                }
                case MSG_CALL_FAIL: {
                    ToastUtils.showShortToast(R.string.dialog_error_title);
                    resetPlayback(true);
                    break;
                }
                case MSG_SELECT_DATE: {
                    // Without a device there is nothing to search.
                    if (selectedDevice == null) break;
                    setDevNameText();
                    searchRecordFile2(selectedDevice);

                    dateList.clear();
                    // The listener's avEvents parameter shadows the field; these results only feed
                    // dateList, each begin date added once in formatDay's form.
                    NetDevManager.getInstance().getRecordDateList(selectedDevice, new NetDevManager.SearchListener() {
                        @Override
                        public void onSearchResult(ArrayList<CppStruct.SAvEvent> avEvents) {
                            for (CppStruct.SAvEvent event : avEvents) {
                                String date = formatDay(event.stBeginTime);
                                if (!dateList.contains(date)) dateList.add(date);
                            }
                        }
                        @Override
                        public void onSearchEnd() {

                        }
                    });
                }
                default:
                    break;
            }
        }
    };
}
