package com.vs98.tsapp.widget;

import android.view.MotionEvent;
import android.view.View;

import com.vs98.PlaySDK.GL2JNIViewGesture;

/**
 * Swipe PTZ on the live video. A one-finger swipe on the GL view longer than its minOffset sends the
 * direction the finger moves (1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left,
 * 8 up-left) at speed 40, again when the direction changes, and 0 when the finger lifts. A tap shows
 * or hides the top and bottom bars. The GL view still handles every touch itself (pinch zoom).
 */
public class PtzOverlay implements View.OnTouchListener {
    public interface PtzControlListener {
        void sendPtzCommand(int cmd, int param, int value);
    }

    private final GL2JNIViewGesture glView;
    private View topView, bottomView;
    private boolean gestureEnabled, swiped, pinched;
    private PtzControlListener listener;
    private float downX, downY;
    /** The direction last sent in this touch, 0 if none. */
    private int direction;

    public PtzOverlay(GL2JNIViewGesture glView) {
        this.glView = glView;
        glView.setOnTouchListener(this);
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void setControlListener(PtzControlListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiped = pinched = false;
                direction = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinched = true;
                stop();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (pinched || Math.hypot(dx, dy) < glView.minOffset)
                    break;
                swiped = true;
                // Sectors of 45 degrees counted anticlockwise from the right, turned into the
                // clockwise numbering from up.
                int sector = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)) / 45);
                int dir = (2 - sector + 8) % 8 + 1;
                if (dir != direction && gestureEnabled && listener != null) {
                    listener.sendPtzCommand(dir, 40, 0);
                    direction = dir;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!swiped && !pinched) {
                    toggle(topView);
                    toggle(bottomView);
                }
                stop();
                break;
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        return false;
    }

    private void stop() {
        if (direction != 0 && listener != null)
            listener.sendPtzCommand(0, 0, 0);
        direction = 0;
    }

    private static void toggle(View view) {
        if (view != null)
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
