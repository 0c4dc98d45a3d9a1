package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.blankj.utilcode.utils.SizeUtils;

/**
 * The 24-hour scale of remote playback: a ruler from 00:00 to 24:00, wider than the screen, with a tick
 * every ten minutes and a label every hour. 00:00 lies getSpace() pixels in from the left end.
 */
public class TimeView extends View {
    private final int hourWidth = SizeUtils.dp2px(120);
    private final int space = SizeUtils.dp2px(20);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeView(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        paint.setTextSize(SizeUtils.dp2px(10));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getSpace() {
        return space;
    }

    public int getTimewViewWidth() {
        return timeToPixel(24 * 3600, true) + 2 * space;
    }

    /** Seconds as a position on the scale (from 00:00), or as the length of a span: at least a pixel, so short recordings show. */
    public int timeToPixel(long seconds, boolean position) {
        int pixels = Math.round(seconds * hourWidth / 3600f);
        return position ? pixels : Math.max(pixels, 1);
    }

    /** The second of the day at x, the inverse of timeToPixel(t, true) + getSpace(). */
    public long pixelToTime(int x) {
        return Math.round((x - space) * 3600f / hourWidth);
    }

    /** The seconds one pixel spans: gaps shorter than this can't be seen. */
    public long getMinInterval() {
        return (long) Math.ceil(3600f / hourWidth);
    }

    public static String formatHour(long seconds) {
        return String.format("%02d", seconds / 3600);
    }

    public static String formatMinute(long seconds) {
        return String.format("%02d", seconds % 3600 / 60);
    }

    public static String formatSecond(long seconds) {
        return String.format("%02d", seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        for (int minute = 0; minute <= 24 * 60; minute += 10) {
            float x = space + timeToPixel(minute * 60L, true);
            boolean hour = minute % 60 == 0;
            canvas.drawLine(x, 0, x, hour ? height / 3 : height / 6, paint);
            if (hour)
                canvas.drawText(formatHour(minute * 60L) + ":00", x, height / 3 + paint.getTextSize(), paint);
        }
    }
}
