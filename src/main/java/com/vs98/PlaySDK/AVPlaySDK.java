/*
 * Java front end to the native library "vsplaysdk", which holds the players, decoders and
 * renderer. The static initializer loads the library and calls native_init. getInstance builds one
 * instance, and its constructor hands a weak reference to itself to native_setup. The static
 * callbacks bmpCallBack and audioCaptureCallBack take that weak reference as their first argument
 * and resolve it. Players are identified by a long "port" returned from PlayerCreate. PlayerPlayJ
 * stores a frame listener per port before playing, PlayerStopJ and PlayerDestroyJ drop it, and
 * bmpCallBack looks it up by port.
 */
package com.vs98.PlaySDK;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AVPlaySDK {
    public static final String TAG = "AVPlaySDK";

    public static final int FN_RET_OK=0;

    /**
     * Port value meaning "no player"; GL2Renderer compares playerPort with it to decide whether to
     * draw from a Bitmap instead.
     */
    public static final long INVALID_PORT = 0;

    /**
     * Modes passed to PlayerSetPlayMode.
     */
    public static final int QF_PM_REALTIME_STREAM = 0;  //实时流模式
    public static final int QF_PM_FILE_STREAM = 1;      //文件流模式

    /**
     * States passed to PlayerSetPlayState; the Fast and Slow values are separate speed steps.
     */
    public static final int QFPS_Playing = 1;
    public static final int QFPS_Pause   = 2;
    public static final int QFPS_Step    = 3;
    public static final int QFPS_Fast1   = 10;
    public static final int QFPS_Fast2   = 11;
    public static final int QFPS_Fast3   = 12;
    public static final int QFPS_Fast4   = 13;
    public static final int QFPS_Fast5   = 14;
    public static final int QFPS_Slow1   = 20;
    public static final int QFPS_Slow2   = 21;
    public static final int QFPS_Slow3   = 22;

    /**
     * Video codec ids for PlayerVideoInit; the 0x000F0000 group below are audio codec ids for
     * PlayerAudioInit and AudioCaptureStartJ.
     */
    public static final int QF_CODEC_UNKNOW = 0x00000000;

    public static final int QF_CODEC_H264 = 27;
    public static final int QF_CODEC_H264_HI = 28;
    public static final int QF_CODEC_H265 = 29;

    public static final int QF_CODEC_PCM = 0x000F0000;
    public static final int QF_CODEC_ADPCM = 0x000F0001;
    public static final int QF_CODEC_G711A = 0x000F0002;
    public static final int QF_CODEC_G726 = 0x000F0003;
    public static final int QF_CODEC_AAC = 0x000F0004;
    public static final int QF_CODEC_G711U = 0x000F0005;
    public static final int QF_CODEC_G729 = 0x000F0006;
    public static final int QF_CODEC_OPUS = 0x000F0007;

    /**
     * Values for the frameType argument of PlayerInputData.
     */
    public static final int QF_FT_AUDIO = 1;
    public static final int QF_FT_IFRAME = 2;
    public static final int QF_FT_BFRAME = 3;

    private long mJniData;
    private static AVPlaySDK smPlaySDK = null;
    /**
     * Keyed by player port: PlayerPlayJ writes it, PlayerStopJ and PlayerDestroyJ remove the
     * entry, and bmpCallBack reads it.
     */
    private Map<Long, CBOnBitmap> mOnBitmapMap = new HashMap<Long, CBOnBitmap>();
    /**
     * Only one capture listener exists, so each AudioCaptureStartJ call replaces the previous one.
     */
    private CBOnAudioCapture mOnAudioCapture;

    public interface CBOnBitmap {
        void onData(int width, int height);
    }

    public interface CBOnAudioCapture {
        void onData(byte[] buffer, int length);
    }

    /**
     * The first call constructs the instance and registers it with native code; every later call
     * returns that same object.
     */
    public static AVPlaySDK getInstance(){
        if(smPlaySDK==null)
            smPlaySDK = new AVPlaySDK();
        return smPlaySDK;
    }

    private AVPlaySDK(){
        Log.i(TAG, "AVPlaySDK() Initialization");
        // Native code receives a weak reference, not this, so the callbacks can find the instance
        // cleared and return without doing anything.
        native_setup( new WeakReference<AVPlaySDK>(this) );
    }

    @Override
    protected void finalize() {
        Log.i(TAG, "AVPlaySDK() finalize");
        native_finalize();
    }

    /**
     * Explicit counterpart to finalize: native_release runs when called, while native_finalize
     * runs only when the collector finalizes the object.
     */
    public void release() {
        Log.i(TAG, "AVPlaySDK() release");
        native_release();
    }

    /**
     * Resolves the weak reference, then forwards width and height to the listener stored under
     * port. For example, after PlayerPlayJ(5, cb), a callback with port 5 calls cb.onData, and a
     * port with no entry is ignored.
     */
    private static void bmpCallBack(Object w, int width, int height, long port) {
        AVPlaySDK avPlaySDK = (AVPlaySDK) ((WeakReference) w).get();
        if (avPlaySDK == null) {
            return;
        }

        if (avPlaySDK.mOnBitmapMap != null) {
            CBOnBitmap onBitmap = avPlaySDK.mOnBitmapMap.get(port);
            if (onBitmap != null) {
                onBitmap.onData(width, height);
            }
        }
    }

    /**
     * Same weak-reference lookup as bmpCallBack, forwarding captured audio to the single capture
     * listener if one is set.
     */
    private static void audioCaptureCallBack(Object w, byte[]data, int len)
    {
        AVPlaySDK avPlaySDK = (AVPlaySDK) ((WeakReference) w).get();
        if (avPlaySDK == null) {
            return;
        }

        if (avPlaySDK.mOnAudioCapture != null)
            avPlaySDK.mOnAudioCapture.onData(data, len);
    }

    /**
     * Renderer-wide calls with no port; GL2Renderer calls PlayerFEInit on surface creation,
     * PlayerFEResize on size change and PlayerFEUninit on release.
     */
    public static native int PlayerFEInit(byte[]data, int len);
    public static native void PlayerFEUninit();

    public static native void PlayerFEResize(int width, int height);

    private static final native void native_init();
    private final native int native_setup(Object playsdk_this);
    private final native void native_finalize();
    private final native void native_release();

    public native long PlayerCreate();

    private native int AudioCaptureStart(int codec);
    /**
     * The listener is stored before capture starts, so callbacks that arrive at once already find
     * it.
     */
    public int AudioCaptureStartJ(int codec, CBOnAudioCapture onAudioCapture)
    {
        mOnAudioCapture = onAudioCapture;
        return AudioCaptureStart(codec);
    }
    public native void AudioCaptureStop();

    private native int PlayerDestroy(long port);
    /**
     * The listener is removed before the native destroy, so bmpCallBack no longer reaches it for
     * this port.
     */
    public int PlayerDestroyJ(long port) {
        mOnBitmapMap.remove(port);
        return PlayerDestroy(port);
    }

    public native int PlayerOpenFile(long port, String filePath);

    public native int PlayerSetPlayMode(long port, int playMode);
    public native int PlayerVideoInit(long port, int codec, int frameRate);
    public native int PlayerAudioInit(long port, int codec, int channel, int bitSample, int sampleRate);

    public native int PlayerSetPlayState(long port, int state);

    public native int PlayerSetVolume(long port, int volume);
    public native int PlayerGetCurrentTime(long port);
    public native int PlayerGetTotalTime(long port);

    public native int PlayerSeekTime(long port, int seekTime);
    public native int PlayerClipVideo(long port, int clipSeconds, int offset, int savePath);
    public native int PlayerClearBuffer(long port);

    public native int PlayerCaptureIamge(long port, String filePath);
    public native int PlayerStartRecord(long port, String filePath);
    public native int PlayerStopRecord(long port);

    public native int PlayerInputData(long port, byte[]data, int len, long timeStamp, int frameType);
    private native int PlayerPlay(long port, long renderPort);
    private native int PlayerStop(long port);

    public native int PlayerUpdateImage(long port, int glType, int texids);
    public native int PlayerIsOver(long port);

    /**
     * The listener is registered before playback starts, and the same port is passed as both
     * player and render port.
     */
    public int PlayerPlayJ(long port, CBOnBitmap onBitmap)
    {
        mOnBitmapMap.put(port, onBitmap);
        return PlayerPlay(port, port);
    }

    public int PlayerStopJ(long port) {
        mOnBitmapMap.remove(port);
        return PlayerStop(port);
    }

    static {
        // Runs once when the class is loaded. A failure to load or initialise is only logged, so
        // the class still loads and later native calls fail with UnsatisfiedLinkError.
        try {
            Log.i(TAG, "Start loadLibrary(libvsplaysdk.so)");
            System.loadLibrary("vsplaysdk");

            //初始化
            AVPlaySDK.native_init();

        } catch( Throwable e ) {
            Log.e(TAG, "The load problem: "+e.getMessage());
        }
    }
}
