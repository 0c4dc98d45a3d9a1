/*
 * Session ids come from a counter under the Camera.class lock. A session exists only once
 * IOTC_Connect_ByUID_Parallel has put it in Camera.sessions.
 */
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's connection module (IOTCAPIs): sessions, by UID, to the
 * in-process stand-in cameras of Camera. Connecting is immediate, so there is nothing to stop.
 */
public class IOTCAPIs {

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static int IOTC_DeInitialize() {
        return 0;
    }

    public static void IOTC_Setup_Session_Alive_Timeout(int seconds) {
    }

    public static void IOTC_Setup_P2PConnection_Timeout(int ms) {
    }

    public static void IOTC_Setup_LANConnection_Timeout(int ms) {
    }

    public static int IOTC_Get_SessionID() {
        synchronized (Camera.class) {
            return Camera.nextSid++;
        }
    }

    /** Returns sid, or -10 when no camera has this UID. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (Camera.class) {
            Camera cam = Camera.all().get(uid);
            if (cam == null) return -10;
            Camera.sessions.put(sid, cam);
            return sid;
        }
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        return 0;
    }

    public static void IOTC_Connect_Stop() {
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (Camera.class) {
            Camera.closeSession(sid);
        }
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        synchronized (Camera.class) {
            Camera cam = Camera.sessions.get(sid);
            if (cam == null) return -14;
            info.Mode = (byte) (cam.ip != null ? 2 : 0);
            byte[] ip = (cam.ip != null ? cam.ip : "").getBytes();
            System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
            System.arraycopy(ip, 0, info.RemoteWANIP, 0, ip.length);
            info.IOTCVersion = 0x01030000;
            return 0;
        }
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        synchronized (Camera.class) {
            return Camera.freeChannel(sid);
        }
    }
}
