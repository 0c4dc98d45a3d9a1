/*
 * Stand-in for the utilcode library's ToastUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows one toast at a time on the main thread, from any thread. */
public class ToastUtils {
    private static Toast toast;

    public static void showShortToast(final CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        showShortToast(Utils.context.getText(resId));
    }

    public static void showLongToast(int resId) {
        show(Utils.context.getText(resId), Toast.LENGTH_LONG);
    }

    /** Hides the toast that shows. */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void show(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                toast = Toast.makeText(Utils.context, text, duration);
                toast.show();
            }
        });
    }
}
