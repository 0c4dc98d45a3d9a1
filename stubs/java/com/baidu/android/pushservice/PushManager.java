/*
 * Stand-in for the Baidu push SDK's PushManager (a push service, not rebuilt): it keeps, in this process,
 * whether the app stopped or resumed push.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean stopped;

    public static void stopWork(Context context) {
        stopped = true;
    }

    public static void resumeWork(Context context) {
        stopped = false;
    }

    public static boolean isPushEnabled(Context context) {
        return !stopped;
    }
}
