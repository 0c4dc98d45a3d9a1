/*
 * Puts RemotePlayFragment in a bare FragmentActivity with two cameras: one becomes ready, and one
 * is refused for its password. It checks each row's status text, the day label, and choosing a day
 * by tapping the date-picker dialog. It also checks the toast for the refused camera and the
 * Intent that opens playback of the ready camera for the chosen day. The static add helper, also
 * used by RemotePlayBackActivityTest, registers cameras with NetDevManager, and tearDown resets
 * the devices through TestSupport after each test.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.aigestudio.datepicker.views.DatePicker;

/** The remote playback tab: cameras with their status and a day; a ready camera opens its playback. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayFragmentTest {
    @After
    public void tearDown() {
        TestSupport.resetDevices();
    }

    /**
     * Builds a DevItem with user admin and the given password and name, and returns the node
     * NetDevManager creates for it.
     */
    static NetDevManager.DeviceNode add(String uid, String pass, String name) {
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setUser("admin");
        item.setPass(pass);
        item.setDevName(name);
        return NetDevManager.getInstance().addDevice(item);
    }

    /**
     * Finds a laid-out row by its name text, and fails the test with an AssertionError when none
     * matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_dev_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.dev_statu)).getText().toString();
    }

    /**
     * Sends a down and an up at the same point with no time between them, so the view gets a tap
     * there.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search of a view tree for the first DatePicker; returns null if there is none.
     */
    private static DatePicker picker(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void listsCamerasAndOpensPlaybackOfAReadyOneForTheChosenDay() {
        NetDevManager.DeviceNode ready = add("VSTC000001AAAAA", "123456", "Front door");
        NetDevManager.DeviceNode refused = add("VSTC000002BBBBB", "123456", "Garden"); // wrong password
        // Both states must be reached before the fragment is added, so the rows show them without
        // a further wait.
        waitFor(() -> ready.isReadyForAv() && refused.isAuthFailed());

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RemotePlayFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = host.findViewById(R.id.dev_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Online", status(row(list, "Front door")));
        assertEquals("Wrong camera ID or password", status(row(list, "Garden")));
        Calendar today = Calendar.getInstance();
        TextView day = host.findViewById(R.id.endTime);
        assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)), day.getText().toString());

        // Choose the 1st of this month in the picker.
        host.findViewById(R.id.Rel_endTime).performClick();
        DatePicker picker = picker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Measured at an exact width of 700 with height spec 0, which is UNSPECIFIED, so the
        // picker takes its own height; the tap below assumes 100 px per weekday at this width.
        picker.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        picker.layout(0, 0, 700, picker.getMeasuredHeight());
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so x lands in the middle of the 1st's column: a 1st that
        // falls on a Wednesday (4) is tapped at 50 + 300 = 350.
        tap(picker, 50 + 100 * (first.get(Calendar.DAY_OF_WEEK) - 1), 250);
        // The picked date goes into the label unpadded, unlike the zero-padded date shown before.
        assertEquals(String.format("%d-%d-1", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1), day.getText().toString());

        row(list, "Garden").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong camera ID or password", ShadowToast.getTextOfLatestToast());
        row(list, "Front door").performClick();
        // The ready camera's click starts playback, and its extras carry the month 1-based, as
        // Calendar.MONTH + 1.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RemotePlayBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("VSTC000001AAAAA", started.getStringExtra("devID"));
        assertEquals(today.get(Calendar.YEAR), started.getIntExtra("selectYear", 0));
        assertEquals(today.get(Calendar.MONTH) + 1, started.getIntExtra("selectMonth", 0));
        assertEquals(1, started.getIntExtra("selectDay", 0));
    }
}
