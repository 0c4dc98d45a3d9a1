/*
 * Stand-in for the AigeStudio DatePicker library's DatePicker view (not served in the form this app calls),
 * with the library's member names: a month calendar. The top row shows the month between "<" and ">"
 * (tap them to change month), then the weekdays from Sunday and the days. In SINGLE mode a tapped day is
 * reported as "yyyy-M-d". Days marked in the calendar manager get the decor's background. Festivals are not
 * known here, so there are none to display.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

public class DatePicker extends View {
    private static final String WEEK = "SMTWTFS";

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final DPTheme theme = DPTManager.getInstance().theme();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();
    private int year, month;
    private boolean todayDisplay = true;
    private DPMode mode;
    private OnDatePickedListener listener;
    private DPDecor decor;

    public DatePicker(Context context) {
        super(context);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The argument is ignored and no festival is ever drawn, whereas the library's picker shows
     * festival names when this is on.
     */
    public void setFestivalDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
    }

    /** Shows this month (1-12). */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    private Calendar first() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width, width / 7 * 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getWidth() / 7;
        canvas.drawColor(theme.colorBG());
        paint.setTextSize(size / 3f);
        paint.setColor(theme.colorText());
        float text = (size + paint.getTextSize()) / 2;
        canvas.drawText("<", size / 2f, text, paint);
        canvas.drawText(year + "-" + month, getWidth() / 2f, text, paint);
        canvas.drawText(">", size * 6.5f, text, paint);
        for (int i = 0; i < 7; i++)
            canvas.drawText(WEEK.substring(i, i + 1), size * (i + 0.5f), size + text, paint);
        Calendar cal = first();
        Calendar today = Calendar.getInstance();
        int offset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        for (int day = 1; day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            int col = (offset + day - 1) % 7, row = (offset + day - 1) / 7 + 2;
            cell.set(col * size, row * size, (col + 1) * size, (row + 1) * size);
            if (decor != null && DPCManager.getInstance().isMarked(year + "-" + month + "-" + day))
                decor.drawDecorBG(canvas, cell, paint);
            boolean isToday = todayDisplay && today.get(Calendar.YEAR) == year
                    && today.get(Calendar.MONTH) == month - 1 && today.get(Calendar.DAY_OF_MONTH) == day;
            paint.setColor(isToday ? theme.colorToday() : theme.colorText());
            canvas.drawText(String.valueOf(day), cell.centerX(), cell.top + text, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        int size = getWidth() / 7;
        int col = (int) event.getX() / size, row = (int) event.getY() / size;
        Calendar cal = first();
        if (row == 0 && (col == 0 || col == 6)) {
            cal.add(Calendar.MONTH, col == 0 ? -1 : 1);
            setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        } else if (row >= 2 && col < 7) {
            int day = (row - 2) * 7 + col - (cal.get(Calendar.DAY_OF_WEEK) - 1) + 1;
            if (day >= 1 && day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    && mode == DPMode.SINGLE && listener != null)
                listener.onDatePicked(year + "-" + month + "-" + day);
        }
        return true;
    }
}
