/*
 * Plays back a local recording described by a Parcelable "GLdata" intent extra (path, type and
 * time), drawing frames into a GL2JNIViewGesture. onCreate binds the views, makes the GL view a
 * square of screen width, configures the view type and sets the title. The first onResume creates
 * the PlaybackController, which loads the file and starts playing at once. The controller owns the
 * native player handle, which the renderer also reads through playerPort, and a CountDownTimer
 * that polls the current time every 500 ms to move the seek bar and the time text. Rotation
 * switches the GL view between full screen and the square.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.TsappGLViewType;

//本地录像回放
public class LocalPlayBackActivity extends Activity implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView timeView;
    private GL2JNIViewGesture glView;
    private RelativeLayout playButton;
    private RelativeLayout volumeButton;
    private RelativeLayout controlBar;
    private SeekBar seekBar;
    private TsappGLViewType glViewType;
    /**
     * Read from the intent in loadVideoInfo: its type selects the GL and clip modes, video_path
     * the file to open and time the title.
     */
    private VideoImageBean videoInfo;
    /**
     * Created in the first onResume, after onCreate has read videoInfo, which its constructor
     * needs.
     */
    private PlaybackController controller;
    /**
     * Assigned by play; still null when the first open fails, because play never runs then.
     */
    private CountDownTimer progressTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_back);
        // bindViews must run first, because the next two steps use the views it binds.
        bindViews();
        adjustGLViewSize();
        loadVideoInfo();
    }

    public void bindViews() {
        glView = (GL2JNIViewGesture) findViewById(R.id.playback_GLView);
        titleView = (TextView) findViewById(R.id.my_tv_title1);
        backView = (TextView) findViewById(R.id.my_tv_left_title);
        glViewType = (TsappGLViewType) findViewById(R.id.gl_type);
        timeView = (TextView) findViewById(R.id.time_status);
        seekBar = (SeekBar) findViewById(R.id.seekBar_play);
        playButton = (RelativeLayout) findViewById(R.id.btn_playback);
        volumeButton = (RelativeLayout) findViewById(R.id.btn_volume);
        controlBar = (RelativeLayout) findViewById(R.id.control_bar);
        playButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * The side of the square is the display width in pixels, so a 1080-pixel-wide screen gives a
     * 1080 x 1080 view.
     */
    public void adjustGLViewSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        glView.setLayoutParams(params);
    }

    public void loadVideoInfo() {
        videoInfo = getIntent().getParcelableExtra("GLdata");
        glViewType.setUiGLView(glView);
        glViewType.setGLType(videoInfo.type);
        glViewType.initView();
        // The recording time is shown in the title as yyyy-MM-dd HH:mm:ss.
        String time = DateFormatUtil.format(videoInfo.time, "yyyy-MM-dd HH:mm:ss");
        titleView.setText(time + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tv_left_title:
                finish();
                break;
            case R.id.btn_volume:
                // The controller exists only after onResume, which Android always runs before the
                // activity can receive clicks.
                controller.toggleVolume();
                break;
            case R.id.btn_playback:
                controller.togglePlay();
                break;
        }
    }

    // 横屏/竖屏切换控制
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape goes full screen, lets the GL view fill the parent and hands controlBar to
        // glView.setView. Portrait leaves full screen, restores the square, shows controlBar and
        // calls releaseView. Other orientations change nothing. The metrics are read after the
        // change, so the square uses the new width.
        super.onConfigurationChanged(newConfig);
        int screenOrientation = this.getResources().getConfiguration().orientation;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            glView.setLayoutParams(params);
            glView.setView(controlBar);
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
            glView.setLayoutParams(params);
            controlBar.setVisibility(View.VISIBLE);
            glView.releaseView(controlBar);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released first, and release clears the renderer's playerPort, so the
        // renderer holds no handle when it is released.
        controller.release();
        glView.renderer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses only while playing. The timer is cancelled so no polling runs in the background,
        // and onResume starts it again.
        controller.pause();
        // 打开文件失败时计时器没有创建
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes only restart the existing timer from its full duration; playback stays
        // paused until the play button is pressed.
        if (controller == null) {
            controller = new PlaybackController();
        } else if (progressTimer != null) {
            progressTimer.start();
        }
        glView.onResume();
    }

    /**
     * playerHandle is 0 with no player, and otherwise a live handle (kept, stopped, after playback
     * reached the end). A selected playButton means playing, and a selected volumeButton
     * means sound on.
     */
    private class PlaybackController {
        /**
         * Last result of PlayerOpenFile or PlayerPlayJ: 0 from open counts as success, and a
         * negative value from play counts as failure.
         */
        private int playResult = -1;
        private Long playerHandle = 0L;
        private AVPlaySDK player;
        private int pausedTime;
        /**
         * From PlayerGetTotalTime; it is the 100% point of the seek bar and the total in the time
         * text. A negative value is only logged.
         */
        private int totalTime;

        public PlaybackController() {
            player = AVPlaySDK.getInstance();
            // The recording type sets the renderer's GL mode: 0 gives 0, 1 and 2 give 6, and -1
            // gives 5; any other type leaves the renderer's mode unchanged.
            switch (videoInfo.type) {
                case 0:
                    glView.renderer.setGlType(0);
                    break;
                case 1:
                case 2:
                    glView.renderer.setGlType(6);
                    break;
                case -1:
                    glView.renderer.setGlType(5);
                    break;

                default:
                    break;
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress is treated as a percent of totalTime, plus one: with totalTime 600
                    // and progress 50 the seek goes to 301.
                    int time = Math.round(seekBar.getProgress() / 100.0f * totalTime) + 1;
                    // After playback ends the file is reopened, seeked and left paused, in the
                    // QFPS_Pause state that pause() uses.
                    if (0 != player.PlayerIsOver(playerHandle)) {
                        load();
                        player.PlayerSeekTime(playerHandle, time);
                        if (player.PlayerSetPlayState(playerHandle, AVPlaySDK.QFPS_Pause) < 0)
                            return;
                        playButton.setSelected(false);
                    }
                    if (0 == player.PlayerIsOver(playerHandle)) {
                        player.PlayerSeekTime(playerHandle, time);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
            load();
        }


        public void pause() {
            // Does nothing when not playing. If the SDK rejects the pause, the button stays
            // selected.
            if (playButton.isSelected()) {
                if (player.PlayerSetPlayState(playerHandle, AVPlaySDK.QFPS_Pause) < 0)
                    return;
                playButton.setSelected(false);
            }
        }

        public void load() {
            // Any current handle is destroyed first, so each load starts a new player. A zero
            // handle or a failed open returns without playback and without changing the button; on
            // success the renderer is pointed at the handle before playback begins.
            release();
            playerHandle = player.PlayerCreate();
            if (playerHandle == 0) {
                return;
            }
            playResult = player.PlayerOpenFile(playerHandle, videoInfo.video_path);//打开本地视频
            if (playResult != 0) {
                ToastUtils.showShortToast(R.string.local_playback_open_file_fail);
                return;
            }
            glView.renderer.playerPort = playerHandle;
            // The clip mode passed is type + 1, so type 0 passes 1 and type -1 passes 0.
            player.PlayerClipVideo(playerHandle, videoInfo.type + 1, 0, 0);
            playButton.setSelected(true);
            play();
        }

        public void release() {
            // Detaches the renderer before destroying the player, and zeroes the handle so
            // repeated calls do nothing.
            if (playerHandle == 0)
                return;
            glView.renderer.playerPort = 0L;
            player.PlayerDestroyJ(playerHandle);
            playerHandle = 0L;
        }

        public void togglePlay() {
            if (playButton.isSelected()) {
                pausedTime = player.PlayerGetCurrentTime(playerHandle);
                // A rejected pause returns with the button still marked as playing.
                if (player.PlayerSetPlayState(playerHandle, AVPlaySDK.QFPS_Pause) < 0)
                    return;
                playButton.setSelected(false);
            } else {
                // 0 means not finished, so playback resumes with QFPS_Playing. Otherwise the file is
                // loaded again from the start.
                if (0 == player.PlayerIsOver(playerHandle)) {
                    Log.i("PlayBackActivity", "未结束继续播放");
                    if (player.PlayerSetPlayState(playerHandle, AVPlaySDK.QFPS_Playing) < 0)
                        return;
                    playButton.setSelected(true);
                } else {
                    Log.i("PlayBackActivity", "重新播放");
                    load();
                }
            }
        }

        public void toggleVolume() {
            // A selected button means sound on. A press while selected sets volume 0 and deselects
            // it; a press while deselected sets 100 and selects it.
            boolean isMute = volumeButton.isSelected();
            player.PlayerSetVolume(playerHandle, isMute ? 0 : 100);
            volumeButton.setSelected(!isMute);
        }

        public void play() {
            Log.i("PlayBackActivity", "开始播放");
            // Applies the button's current state, so a reload keeps the sound choice.
            player.PlayerSetVolume(playerHandle, volumeButton.isSelected() ? 100 : 0);
            // The callback passes the width and height reported by the SDK to the renderer.
            playResult = player.PlayerPlayJ(playerHandle, new AVPlaySDK.CBOnBitmap() {
                @Override
                public void onData(int width, int height) {
                    glView.renderer.setBitmapSize(width, height);
                }
            });
            // A failed start only shows a toast; the total time is still read and the timer is
            // still created.
            if (playResult < 0) {
                ToastUtils.showShortToast(R.string.local_playback_play_fail);
            }
            totalTime = player.PlayerGetTotalTime(playerHandle);
            if (totalTime < 0) {
                Log.e("PlayBackActivity", "总时间获取异常：totalTime = " + totalTime);
            }
            // Integer.MAX_VALUE ms is about 24.8 days, so in practice the timer ticks every 500 ms
            // until cancelled. A timer left from an earlier load is cancelled first.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = new CountDownTimer(Integer.MAX_VALUE, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int time = player.PlayerGetCurrentTime(playerHandle);
                    Log.i("PlayBackActivity", "play video curTime = " + time + " totalTime = " + totalTime);
                    // pos is the percent played, rounded up: time 301 of totalTime 600 gives
                    // ceil(50.17) = 51.
                    int pos = (int) Math.ceil((time / (totalTime + 0.0f)) * 100f);
                    // At the end the player is stopped, polling stops and the button shows paused.
                    // If the stop fails, the tick returns before cancelling, so the next tick
                    // tries again.
                    if (0 != player.PlayerIsOver(playerHandle)) {
                        if (player.PlayerStopJ(playerHandle) != 0)
                            return;
                        cancel();
                        playButton.setSelected(false);
                    }
                    seekBar.setProgress(pos);
                    // The time text is hours:minutes:seconds of the current time, a slash, then
                    // the same for the total, each part formatted by TimeView.
                    timeView.setText(String.format("%s:%s:%s/%s:%s:%s", TimeView.formatHour(time), TimeView.formatMinute(time), TimeView.formatSecond(time), TimeView.formatHour(totalTime), TimeView.formatMinute(totalTime), TimeView.formatSecond(totalTime)));
                }

                @Override
                public void onFinish() {
                }
            };
            progressTimer.start();
        }
    }
}
