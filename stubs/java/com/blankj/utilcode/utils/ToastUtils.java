/*
 * Stand-in for the utilcode library's ToastUtils (not served in the form this app calls), under the name the
 * app calls it by.
 */
package com.blankj.utilcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows one toast at a time on the main thread, from any thread. */
public class ToastUtils {
    private static Toast toast;

    public static void a(final CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void a(int resId) {
        a(m.context.getText(resId));
    }

    public static void b(int resId) {
        a(resId);
    }

    public static void c(int resId) {
        show(m.context.getText(resId), Toast.LENGTH_LONG);
    }

    /** Hides the toast that shows. */
    public static void a() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void show(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a();
                toast = Toast.makeText(m.context, text, duration);
                toast.show();
            }
        });
    }
}
