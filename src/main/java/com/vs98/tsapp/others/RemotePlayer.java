/*
 * Drives one remote playback session: a native player handle from AVPlaySDK decodes and renders,
 * and NetDevManager supplies the stream. startPlayback tears down any earlier session, creates and
 * starts the player, then opens a replay session with this object as the frame listener.
 * NetDevManager then calls onVideoParams to set up the decoders and onFrame to feed each frame in.
 * The handle, the device and the flags ready, waiting and replay are shared by these callbacks.
 * stopPlayback resets them and destroys the handle.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.R;
import com.vs98.tsapp.utils.SoundPlayer;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

public final class RemotePlayer implements
        NetDevManager.FrameListener, NetDevManager.TalkListener {
    //负责网络播放控制的控制控制
    private NetDevManager manager;

    //播放控件的 JNI层句柄, 相当于view
    private long playerHandle = 0;
    private GL2JNIView view;
    private Context context;
    private int streamType = -1;

    public long getPlayerHandle() {
        return playerHandle;
    }

    /**
     * Only startPlayback assigns it, always to true. It chooses the teardown in stopPlayback and
     * decides whether onFrame retries a -1 result.
     */
    private boolean replay;
    /**
     * Set after a failed video input, so onFrame drops frames until the next key frame.
     */
    private boolean waiting;
    /**
     * Together with a nonzero handle this makes isPlaybackReady; frames and screenshots are
     * refused until startPlayback sets it.
     */
    private boolean ready;

    //底层JNI 提供的java层接口SDK
    private AVPlaySDK player;
    long timestamp = 0;

    private Object session;
    public NetDevManager.DeviceNode device;

    public RemotePlayer(GL2JNIView view, Context context) {
        //网络设备 控制类
        manager = NetDevManager.getInstance();
        //Jni 层播放SDK
        player = AVPlaySDK.getInstance();
        this.view = view;
        this.context = context;
    }

    //直播或者回放 编码 格式
    @Override
    public void onVideoParams(int videoCodec, int audioCodec,
                              int samplesPerSecond, int channelNumber, int bitsPerSample) {
        if (isPlayerCreated() == false) return;

        // A codec of 0 leaves that decoder uninitialised, so only the streams actually present get
        // set up.
        if (videoCodec != 0)
            player.PlayerVideoInit(getPlayerHandle(), videoCodec, 0);
        if (audioCodec != 0)
            player.PlayerAudioInit(getPlayerHandle(), audioCodec, channelNumber,
                    bitsPerSample, samplesPerSecond);
    }

    //对回放和直播 视屏 画面截屏  并保存至指定目录：  sdka接口
    public void capturePicture(String prefixPath) {

        // prefixPath is joined to the name as is, so it must end with a separator: prefix pics/,
        // device ABC and time 1000 give pics/ABC1000.jpg.
        if (prefixPath.isEmpty()) {
            Log.e("RemoteAVPlayer", "存储图片路径前缀为空！");
            return;
        }

        // With no device, getDeviceId returns an empty string and the capture does nothing, not
        // even a toast.
        if (this.getDeviceId() != null && !this.getDeviceId().equals("")) {
            if (isPlaybackReady()) {
                Pcture p = new Pcture();
                Long time = System.currentTimeMillis();

                //获取文件保存路径（交由用户输入）以及根据设备ID生成的文件名
                String name = prefixPath + this.getDeviceId() + time + ".jpg";
                //调用底层截屏函数
                int ret = player.PlayerCaptureIamge(getPlayerHandle(), name);
                // A nonzero result ends here with no sound, toast or database row.
                if (ret != 0)
                    return;

                SoundPlayer.play(context, R.raw.camera_click);
                ToastUtils.showShortToast(R.string.playView_has_screenshot);
                //初始化本地图库截屏配置：
                p.time = time;
                p.FilePath = name;
                p.type = getStreamType();
                // Whole days since the epoch in UTC: 172,800,000 ms / 1000 / 24 / 3600 gives day
                // 2.
                p.date = (int) (time / 1000 / 24 / 3600);

                try {
                    DBHelper.getInstance(context).save(p);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShortToast(R.string.decode_fail);
            }
        }
    }

    @Override
    public void onTalkState(boolean enabled) {
        if (!enabled) { // talking ended: the microphone stops
            this.player.AudioCaptureStop();
            return;
        }
        // Microphone audio is captured with the G.711 A-law codec, and each buffer goes straight
        // to the current device by id.
        this.player.AudioCaptureStartJ(AVPlaySDK.QF_CODEC_G711A, new AVPlaySDK.CBOnAudioCapture() {
            @Override
            public void onData(byte[] data, int length) {
                manager.sendAudio(getDeviceId(), data);
            }
        });
    }

    @Override
    public void onTalkEnd() {

    }

    @Override
    public void onFrame(byte[] data, int size, int type, int flags, long timestamp) {
        if (isPlaybackReady() == false) return;
        // type 0: video, 1: audio
        if (type == 0) {
            // while waiting, skip everything up to the next key frame (flags == 1)
            if (isWaiting() && flags != 1) return;

            // Result 0 clears waiting. Any failure other than a replay -1 sets waiting, so the
            // stream resumes at the next key frame. Retrying ends if the thread is interrupted,
            // and the frame is dropped.
            do {
                int ret = player.PlayerInputData(getPlayerHandle(), data, size, timestamp,
                        (flags == 1 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME));
                if (ret == 0) {
                    setWaiting(false);
                    break;
                }
                // -1: player buffer full, retry while playing back
                if (!replay || ret != -1) {
                    /* error */
                    setWaiting(true);
                    break;
                }
                NetDevManager.sleepMs(100);
            } while (!Thread.currentThread().isInterrupted());
        } else if (type == 1) {
            // Audio failures never set waiting; the frame is just dropped unless it is a replay
            // -1.
            do {
                //调用AVPlaySDK的类
                int ret = player.PlayerInputData(getPlayerHandle(), data, size, timestamp, AVPlaySDK.QF_FT_AUDIO);
                if (!replay || ret != -1)
                    break;
                NetDevManager.sleepMs(100);
            } while (!Thread.currentThread().isInterrupted());
        }
    }

    public boolean startPlayback(DevItem dev, CppStruct.STimeDay date, NetDevManager.ReplayListener listener) {
        // Releases any previous handle and session first, so each call starts from a new player.
        stopPlayback();
        // Marks the session as a replay, so stopPlayback uses replayStop instead of stopAvStream.
        replay = true;

        NetDevManager.DeviceNode node = manager.getDevice(dev);
        // An auth failure only shows a toast; the session is still attempted.
        if (node.isAuthFailed()) {
            ToastUtils.showShortToast(node.getDevID() + context.getResources().getString((R.string.login_erroy)));
        }

        playerHandle = player.PlayerCreate();
        player.PlayerSetPlayMode(getPlayerHandle(), AVPlaySDK.QF_PM_FILE_STREAM);

        player.PlayerPlayJ(
                getPlayerHandle(),
                new AVPlaySDK.CBOnBitmap() {
                    @Override
                    public void onData(final int width, final int height) {
                        // Passes the decoded frame size to the renderer whenever the player
                        // reports it.
                        view.renderer.setBitmapSize(width, height); //更新布局显示的图片大小
                    }
                });

        //创建媒体session  与事件同步
        session = manager.replayStart(node, date, RemotePlayer.this, listener);
        // On a null session the new handle stays created but ready stays false after stopPlayback,
        // so onFrame ignores frames until the handle is released.
        if (session == null) return false;

        device = node;
        waiting = false;
        setReady(true);
        // The renderer gets the handle only once the session is up.
        view.renderer.playerPort = getPlayerHandle();
        return true;
    }

    public String getDeviceId() {
        if (device == null) {
            Log.e("RemoteAVPlayer", "getDevID: empty !");
            return "";
        } else
            return device.getDevID();
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    //获取码流类型
    public int getStreamType() {
        // Panorama mode 1 maps to stream type 1, any other panorama mode to 0, and a non-panorama
        // device to -1.
        if (device.isPanorama()) streamType = device.getPanoramaMode() != 1 ? 0 : 1;
        else streamType = -1;
        return streamType;
    }

    public boolean setVolume(boolean enabled) {
        if (device == null) return false;
        // For a device without audio input, a mute request reports success and an unmute request
        // reports failure, without touching the player.
        if (!device.supportsAudioIn())
            return !enabled;
        // Volume is all or nothing, 100 or 0; success means the SDK returned 0.
        return 0 == player.PlayerSetVolume(getPlayerHandle(), enabled ? 100 : 0);
    }

    public Object getSession() {
        return session;
    }

    public boolean isPlayerCreated() {
        return getPlayerHandle() != 0;
    }

    public boolean isPlaybackReady() {
        return isPlayerCreated() && ready;
    }

    //回放 时调用停止
    public void stopPlayback() {
        // Cleared first so the renderer stops using the handle before it is destroyed below.
        view.renderer.playerPort = 0;

        if (replay) {
            device = null;
            if (session != null) {
                manager.replayStop(session);
                session = null;
            }
        } else {
            if (device != null) {
                manager.stopAvStream(device);
                device = null;
            }
        }
        ready = false;
        waiting = false;
        if (getPlayerHandle() != 0) {
            player.PlayerStopJ(getPlayerHandle());
            // Stop comes before destroy, and the handle is then zeroed so isPlayerCreated turns
            // false for later callbacks.
            player.PlayerDestroyJ(getPlayerHandle());
            playerHandle = 0;
        }
        view.renderer.markTextureDirty();
    }

    public boolean isWaiting() {
        return waiting;
    }

}
