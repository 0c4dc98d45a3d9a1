package com.vs98.tsapp.others;

import android.content.Context;
import android.widget.Toast;

/**
 * One app-wide toast: a new one replaces the one showing.
 */
public class ToastManager {
    private static final ToastManager instance = new ToastManager();
    private Toast toast;

    public static ToastManager getInstance() {
        return instance;
    }

    /** A long toast of the message with the second message (0 = none) on a line below it. */
    public ToastManager create(Context context, int msgRes, int msg2Res) {
        String text = context.getString(msgRes) + (msg2Res == 0 ? "" : "\n" + context.getString(msg2Res));
        return set(Toast.makeText(context, text, Toast.LENGTH_LONG));
    }

    public ToastManager makeText(Context context, int resId, int duration) {
        return set(Toast.makeText(context, resId, duration));
    }

    private ToastManager set(Toast newToast) {
        cancel();
        toast = newToast;
        return this;
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
