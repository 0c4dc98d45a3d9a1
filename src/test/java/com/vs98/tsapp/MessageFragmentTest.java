/*
 * Drives MessageFragment inside a bare FragmentActivity over a database that holds one camera and
 * its three messages. It checks that rows are ordered newest first and show the camera name and
 * time. It also checks swipe deletion of single rows, a row rebound to a message whose camera is
 * not stored, and clearing all messages through a confirmation dialog. Each test calls start()
 * after setUp has saved the rows, and reads results both from the RecyclerView's children and from
 * the database table.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private DbUtils db;
    private RecyclerView list;
    private MessageFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        DevItem dev = new DevItem();
        dev.setDevID("CAM-1");
        dev.setDevName("Door");
        db.save(dev);
        // The times are saved out of order, so the newest-first rows asserted below (…300, …200,
        // …100) differ from the saving order; they are seconds, which the asserts multiply by 1000
        // for SimpleDateFormat.
        for (int time : new int[]{1_700_000_100, 1_700_000_300, 1_700_000_200}) {
            custom_content msg = new custom_content();
            msg.setUid("CAM-1");
            msg.setEvent_time(time);
            db.save(msg);
        }
    }

    private void start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MessageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idles the main looper so work posted while the fragment started has run before the
        // list's children are read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) fragment.getView().findViewById(R.id.msgRecycView);
    }

    /**
     * Reads a TextView of the row laid out at child index row, which need not match the adapter
     * position that row was last bound to.
     */
    private String rowText(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndSwipeDeletesOne() throws Exception {
        start();
        assertEquals(3, list.getChildCount());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        assertEquals(time.format(1_700_000_300_000L), rowText(0, R.id.msgTime));
        assertEquals(time.format(1_700_000_100_000L), rowText(2, R.id.msgTime));
        assertEquals("Camera: Door", rowText(0, R.id.msgDev));

        list.getChildAt(0).findViewById(R.id.tv_to_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The delete removes the database row as well as the adapter item, so two messages remain
        // in both.
        assertEquals(2, db.findAll(custom_content.class).size());
        assertEquals(time.format(1_700_000_200_000L), rowText(0, R.id.msgTime));

        // That row was bound at position 1: the row it shows now is the one removed.
        list.getChildAt(0).findViewById(R.id.tv_to_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.findAll(custom_content.class).size());
        assertEquals(time.format(1_700_000_100_000L), rowText(0, R.id.msgTime));
    }

    /** A row reused for a message whose camera is no longer stored shows nothing of the row before and deletes nothing. */
    @Test
    public void aReusedRowOfAnUnknownCameraKeepsNothingOfItsLastMessage() throws Exception {
        // Event time …400 is the newest, so this message takes adapter position 0 and the three
        // others move down one row.
        custom_content stranger = new custom_content();
        stranger.setUid("GONE");
        stranger.setEvent_time(1_700_000_400);
        db.save(stranger);
        start();
        assertEquals("Camera: Door", rowText(1, R.id.msgDev));
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0); // recycled for the newest
        assertEquals("", rowText(1, R.id.msgDev));
        assertEquals("", rowText(1, R.id.msgTime));
        list.getChildAt(1).findViewById(R.id.tv_to_delete).performClick();
        // Four is the three messages from setUp plus this one, so the delete click on the rebound
        // row removed nothing.
        assertEquals(4, db.findAll(custom_content.class).size());
    }

    @Test
    public void clearDeletesAllAndAnEmptyListSaysSo() throws Exception {
        start();
        fragment.getView().findViewById(R.id.right_confirm_text).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        assertTrue(db.findAll(custom_content.class).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());

        // A second press with nothing left to clear is expected to give the "No messages" toast
        // once the looper idles.
        fragment.getView().findViewById(R.id.right_confirm_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No messages", ShadowToast.getTextOfLatestToast());
    }
}
