/*
 * Drives PtzOverlay with real touch events on a GL2JNIViewGesture and records the commands it
 * hands to its control listener.
 */
package com.vs98.tsapp.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.vs98.PlaySDK.GL2JNIViewGesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtzOverlayTest {
    private final GL2JNIViewGesture glView = new GL2JNIViewGesture(RuntimeEnvironment.getApplication());

    /**
     * One swipe from (300, 300): down, a move by (dx, dy) 50 ms later, and up at the same point 50
     * ms after that.
     */
    private void swipe(float dx, float dy) {
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /** As MainYuvShowUI joins them: swipes on its video move the camera only while the gesture is enabled. */
    @Test
    public void swipesSendTheirDirectionThenStop() {
        final List<Integer> sent = new ArrayList<>();
        PtzOverlay overlay = new PtzOverlay(glView);
        overlay.setControlListener(new PtzOverlay.PtzControlListener() {
            @Override
            public void sendPtzCommand(int cmd, int param, int value) {
                sent.add(cmd);
            }
        });
        overlay.setGestureEnabled(true);
        swipe(0, -200);
        swipe(200, 0);
        swipe(150, 150);
        swipe(-200, -190);
        swipe(5, 5);
        overlay.setGestureEnabled(false);
        swipe(200, 0);
        // Up gives 1, right 3, down-right 4 and up-left 8, each followed by 0; the 5-pixel swipe
        // and the swipe after disabling send nothing.
        assertEquals(Arrays.asList(1, 0, 3, 0, 4, 0, 8, 0), sent);
        glView.release();
    }
}
