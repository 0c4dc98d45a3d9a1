/*
 * Shows a picture through an image matrix rebuilt from a single zoom value. The drawable is first
 * fitted and centred in the view, then scaled about the view's centre. Pinches multiply the zoom
 * by the gesture's factor and clamp it between minZoom and 3. The zoom is applied again whenever a
 * bitmap is set or the size changes. A long press starts MediaPreActivity with the stored path and
 * type, but only once setFromeActivity has been called.
 */
package com.vs98.tsapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.vs98.tsapp.MediaPreActivity;

/**
 * A full-screen picture that pinches to zoom, between minZoom and 3 times its fitted size. It keeps the
 * picture's path and type and the activity that shows it; a long press opens the picture there in
 * MediaPreActivity.
 */
public class TouchImageView extends ImageView {
    private String picPath;
    private int picType;
    private Activity fromeActivity;
    /**
     * Kept even while there is no drawable or size yet, so a setZoom call made before layout takes
     * effect when onSizeChanged runs.
     */
    private float zoom = 1f;
    private float minZoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, zoom 2.5 with a factor of 1.4 gives 3.5, which is clamped to 3.
                setZoom(Math.max(minZoom, Math.min(3f, zoom * detector.getScaleFactor())));
                return true;
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fromeActivity == null) {
                    return false;
                }
                fromeActivity.startActivity(new Intent(fromeActivity, MediaPreActivity.class)
                        .putExtra("path", picPath).putExtra("type", picType));
                return true;
            }
        });
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setFromeActivity(Activity fromeActivity) {
        this.fromeActivity = fromeActivity;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    /** The scale over the picture fitted to the view, about the view's centre. */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        Drawable d = getDrawable();
        // Without a drawable or a measured width no matrix can be built. The stored zoom then
        // waits for onSizeChanged or setImageBitmap.
        if (d == null || getWidth() == 0) {
            return;
        }
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view becomes 1000x500,
        // placed at y 250.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(m);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setZoom(zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // super still gets every event, so the long-click listener can fire. Returning true keeps
        // the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        return true;
    }
}
