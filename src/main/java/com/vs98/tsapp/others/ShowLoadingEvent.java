package com.vs98.tsapp.others;

import android.content.Context;

/**
 * Posted when a screen starts loading; carries the context the loading is shown in.
 */
public class ShowLoadingEvent {
    public final Context context;

    public ShowLoadingEvent(Context context) {
        this.context = context;
    }
}
