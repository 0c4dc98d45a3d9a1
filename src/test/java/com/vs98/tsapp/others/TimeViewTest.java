/*
 * Checks that TimeView's pixel and time mappings undo each other within one minimum interval, with
 * the day's start at getSpace() and its 24 hours ending getSpace() before the full width.
 */
package com.vs98.tsapp.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeViewTest {
    /** Remote playback scrolls to timeToPixel(t, true) + getSpace() and seeks to pixelToTime(scrollX). */
    @Test
    public void scrollPositionMapsBackToItsTime() {
        TimeView view = new TimeView(RuntimeEnvironment.getApplication());
        assertEquals(0, view.pixelToTime(view.getSpace()));
        assertEquals(24 * 3600, view.pixelToTime(view.getTimewViewWidth() - view.getSpace()));
        for (long t = 0; t < 24 * 3600; t += 997)
            assertTrue(Math.abs(view.pixelToTime(view.timeToPixel(t, true) + view.getSpace()) - t) <= view.getMinInterval());
        assertEquals(1, view.timeToPixel(1, false));
    }
}
