/*
 * Stand-in for the AigeStudio DatePicker library's decor, DPDecor (not served in the form this app calls).
 */
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface DPDecor {
    /** Draws the background of a marked day's cell. */
    void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
