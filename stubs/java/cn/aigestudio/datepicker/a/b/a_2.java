/*
 * Stand-in for the AigeStudio DatePicker library's decor (not served in the form this app calls), under the
 * name the app calls it by.
 */
package cn.aigestudio.datepicker.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface a_2 {
    /** Draws the background of a marked day's cell. */
    void f(Canvas canvas, Rect rect, Paint paint);
}
