package com.vs98.tsapp.others;

import android.content.Context;

import com.vs98.tsapp.R;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

/**
 * The date pickers' theme, set before a picker is shown: today is marked in the app's colour.
 */
public class ShowLoadingEvent extends DPTheme {
    private final Context context;

    public ShowLoadingEvent(Context context) {
        this.context = context;
    }

    @Override
    public int colorToday() {
        return context.getResources().getColor(R.color.app_main_bg);
    }
}
