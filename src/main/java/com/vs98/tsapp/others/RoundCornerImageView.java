/*
 * Clips all image drawing to a rounded rectangle the size of the view, then lets ImageView draw
 * inside that clip.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A camera's cover picture, drawn with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
    private final Path clip = new Path();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 8 dp in pixels, worked out on each draw; at density 2 that is 16 px.
        float r = 8 * getResources().getDisplayMetrics().density;
        // The reused path is reset each frame, or every draw would stack another round rect onto
        // it.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
