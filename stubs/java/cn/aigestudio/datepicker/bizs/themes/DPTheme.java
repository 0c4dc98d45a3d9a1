/*
 * Stand-in for the AigeStudio DatePicker library's theme (not served in the form this app calls): the
 * picker's colours. An app theme extends it and overrides the colours it changes.
 */
package cn.aigestudio.datepicker.bizs.themes;

import android.graphics.Color;

public class DPTheme {
    public int colorBG() {
        return Color.WHITE;
    }

    public int colorText() {
        return Color.DKGRAY;
    }

    public int colorToday() {
        return Color.RED;
    }
}
