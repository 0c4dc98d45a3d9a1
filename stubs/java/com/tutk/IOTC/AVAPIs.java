/*
 * Each call takes the Camera.class lock and looks its session or AV handle up in Camera.sessions
 * or Camera.avs. avRecvIOCtrl polls the channel's queue outside that lock, so its wait never
 * blocks the camera from queueing replies.
 */
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TUTK AV SDK (AVAPIs): AV channels over IOTCAPIs sessions to the stand-in cameras
 * of Camera. Codes: -20009 wrong user/password, -20010 invalid handle, -20011 timeout, -20012 no
 * frame yet.
 */
public class AVAPIs {

    public static int avInitialize(int maxChannels) {
        return 0;
    }

    public static int avDeInitialize() {
        return 0;
    }

    public static int avClientStart2(int sid, String user, String pass, int timeoutSec, int[] servType, int channel, int[] resend) {
        synchronized (Camera.class) {
            Camera cam = Camera.sessions.get(sid);
            if (cam == null) return -20010;
            if (!cam.user.equals(user) || !cam.pass.equals(pass)) return -20009;
            return Camera.open(cam, sid, channel);
        }
    }

    /** The app serves talk audio; the camera connects only to the channel its 848 request named. */
    public static int avServStart3(int sid, String user, String pass, int timeoutSec, int servType, int channel, int[] resend) {
        synchronized (Camera.class) {
            Camera cam = Camera.sessions.get(sid);
            if (cam == null) return -20010;
            if (cam.talkChannel != channel) return -20011;
            return Camera.open(cam, sid, channel);
        }
    }

    public static void avClientStop(int av) {
        synchronized (Camera.class) {
            Camera.close(av);
        }
    }

    public static void avServStop(int av) {
        avClientStop(av);
    }

    public static int avSendIOCtrl(int av, int type, byte[] data, int len) {
        synchronized (Camera.class) {
            Camera.Chan c = Camera.avs.get(av);
            if (c == null) return -20010;
            c.cam.ioctrl(c, type, Arrays.copyOf(data, len));
            return 0;
        }
    }

    public static int avRecvIOCtrl(int av, int[] type, byte[] buf, int max, int timeoutMs) {
        Camera.Chan c;
        synchronized (Camera.class) {
            c = Camera.avs.get(av);
        }
        if (c == null) return -20010;
        Object[] msg;
        try {
            msg = c.io.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -20011;
        }
        // An empty poll means a timeout, unless Camera.close has marked the channel closed, which
        // is then reported as an invalid handle.
        if (msg == null) return c.closed ? -20010 : -20011;
        byte[] body = (byte[]) msg[1];
        type[0] = (Integer) msg[0];
        System.arraycopy(body, 0, buf, 0, Math.min(body.length, max));
        return Math.min(body.length, max);
    }

    public static int avRecvFrameData2(int av, byte[] buf, int max, int[] actual, int[] expected,
                                       byte[] info, int infoMax, int[] infoActual, int[] frmNo) {
        int n = recv(av, false, buf, info);
        if (n >= 0) {
            actual[0] = expected[0] = n;
            infoActual[0] = 24;
        }
        return n;
    }

    public static int avRecvAudioData(int av, byte[] buf, int max, byte[] info, int infoMax, int[] frmNo) {
        return recv(av, true, buf, info);
    }

    private static int recv(int av, boolean audio, byte[] buf, byte[] info) {
        synchronized (Camera.class) {
            Camera.Chan c = Camera.avs.get(av);
            if (c == null) return -20010;
            byte[][] f = c.frame(audio);
            if (f == null) return -20012;
            System.arraycopy(f[0], 0, info, 0, f[0].length);
            System.arraycopy(f[1], 0, buf, 0, f[1].length);
            return f[1].length;
        }
    }

    public static int avSendAudioData(int av, byte[] data, int len, byte[] info, int infoLen) {
        synchronized (Camera.class) {
            Camera.Chan c = Camera.avs.get(av);
            if (c == null || c.ch != c.cam.talkChannel) return -20010;
            c.cam.talk.write(data, 0, len);
            return 0;
        }
    }

    /** Frames are made when asked for, so no buffer holds any. */
    public static int avClientCleanLocalBuf(int av) {
        return 0;
    }

    public static int avClientCleanBuf(int av) {
        return 0;
    }
}
