package com.vs98.PlaySDK;

import static com.vs98.tsapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touches on the video view as the live view, playback and preview screens get them. */
@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewGestureTest {
    private final GL2JNIViewGesture glView = new GL2JNIViewGesture(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        glView.release();
    }

    /** Two fingers at 100,100 and 100 + span,100. */
    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = a.y = b.y = 100;
        b.x = 100 + span;
        return MotionEvent.obtain(0, 0, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void tap() {
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 300, 0));
    }

    /** A pinch zooms by its whole span change, however many move events carry it. */
    @Test
    public void pinchZoomsByTheSpanChange() {
        glView.renderer.selectMode(-1); // a camera that isn't panorama: zoom 1 to 3
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        glView.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
        glView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200));
        glView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
        assertEquals(1 + 200 / 2000f, glView.renderer.mZoom, 1e-4);
    }

    /** In mode 1 every release tilts the view back up, not only the first. */
    @Test
    public void everyReleaseInModeOneTilts() {
        glView.renderer.setGlType(1);
        glView.renderer.cancelTimerTasks(); // no intro animation
        glView.renderer.mAngleyValue = 0;
        tap();
        waitFor(() -> glView.renderer.mAngleyValue >= 15);
        glView.renderer.mAngleyValue = 0;
        tap();
        waitFor(() -> glView.renderer.mAngleyValue > 0);
    }
}
