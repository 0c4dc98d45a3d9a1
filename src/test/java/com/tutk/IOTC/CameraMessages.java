package com.tutk.IOTC;

import java.util.Map;

/** For tests: a message a stand-in camera sends unasked. */
public final class CameraMessages {
    private CameraMessages() {
    }

    /** Queues the message on every AV channel the app has open to the camera. */
    public static void sendOnEveryChannel(String uid, int type, byte[] body) {
        synchronized (Camera.class) {
            for (Map.Entry<Integer, Camera.Chan> e : Camera.avs.entrySet())
                if (e.getKey() >= 0 && e.getValue().cam.uid.equals(uid)) e.getValue().io.add(new Object[]{type, body});
        }
    }
}
