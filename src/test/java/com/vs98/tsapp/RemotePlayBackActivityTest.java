/*
 * Runs RemotePlayBackActivity against a camera registered with NetDevManager. It checks the day's
 * recording blocks and their colours, that playback reaches the player at the recording's time,
 * and the calendar's recording marks. It also covers seeking by dragging the time scale,
 * snapshots, stepping between days, a recording played to its end, and the defaults with no date
 * extras or an unknown camera. Times are compared as seconds since MAY_1 in UTC; setUp makes UTC
 * the default zone, and tearDown restores the zone and the device list. Each test waits for
 * isReadyForAv before opening the activity.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.RemotePlayFragmentTest.add;
import static com.vs98.tsapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.util.QrCodeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Remote playback of a day's recordings on the stand-in camera VSTC000001AAAAA (recordings on 2024-05-01 and -03, UTC). */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayBackActivityTest {
    private static final String CAM = "VSTC000001AAAAA";
    /**
     * Epoch seconds at midnight UTC on the first day the tests search; player times are taken
     * relative to it.
     */
    private static final long MAY_1 = LocalDateTime.of(2024, 5, 1, 0, 0).toEpochSecond(ZoneOffset.UTC);
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final TimeZone zone = TimeZone.getDefault();
    private final AVPlaySDK sdk = AVPlaySDK.getInstance();
    private ActivityController<RemotePlayBackActivity> controller;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the camera keeps UTC
        TestSupport.freshDatabase();
        // As MainActivity does at start: the media folders.
        QrCodeParser.init(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath() + File.separator);
        QrCodeParser.check(QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_PICTURE));
    }

    @After
    public void tearDown() {
        // controller is null if a test failed before open(); only the last activity opened is
        // destroyed here.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.resetDevices();
        TimeZone.setDefault(zone);
    }

    private RemotePlayBackActivity open(Intent intent) {
        controller = Robolectric.buildActivity(RemotePlayBackActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(RemotePlayBackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The recording blocks on the time scale. */
    private static ViewGroup blocks(RemotePlayBackActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.timeViewCont)).getChildAt(1);
    }

    private static int color(View block) {
        // Assumes the block's background is a plain ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) block.getBackground()).getColor();
    }

    /** The second of the day the player is at. */
    private long playerTime(GL2JNIView glView) {
        // Subtracts MAY_1 from the player's time, so 8 * 3600 = 28800 means 08:00 on the first day
        // and 2 * 86400 + 9 * 3600 + 1800 = 207000 means 09:30 two days later.
        return sdk.PlayerGetCurrentTime(glView.renderer.playerPort) - MAY_1;
    }

    @Test
    public void searchesTheDayPlaysSeeksSnapsAndChangesDay() throws Exception {
        NetDevManager.DeviceNode node = add(CAM, "123456", "Front door");
        waitFor(node::isReadyForAv);
        RemotePlayBackActivity a = open(new Intent().putExtra("devID", CAM)
                .putExtra("selectYear", 2024).putExtra("selectMonth", 5).putExtra("selectDay", 1));
        GL2JNIView glView = a.findViewById(R.id.glview);
        // Waits for the search to finish, which is when the scale holds two recording blocks.
        waitFor(() -> blocks(a).getChildCount() == 2);
        assertEquals("Front door", text(a, R.id.remote_dev_name));
        assertEquals(a.getColor(R.color.normal_remote_playback), color(blocks(a).getChildAt(0))); // 08:00, 10 min
        assertEquals(a.getColor(R.color.alert_remote_playback), color(blocks(a).getChildAt(1)));  // 20:00, alarm

        // Playback starts at the first recording and its frames reach the player.
        waitFor(() -> glView.renderer.playerPort != 0 && playerTime(glView) >= 8 * 3600);
        assertEquals(View.VISIBLE, glView.getVisibility());
        // Lets a second of main-looper time pass so the current-time label catches up with the
        // player.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("08:00", text(a, R.id.curTime));

        // The calendar marks the camera's recording days.
        a.findViewById(R.id.curDate).performClick();
        cn.aigestudio.datepicker.bizs.calendars.DPCManager marks = cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance();
        // Marks are keyed by unpadded year-month-day strings, and the day between the two
        // recording days must stay unmarked.
        assertTrue(marks.isMarked("2024-5-1") && marks.isMarked("2024-5-3") && !marks.isMarked("2024-5-2"));
        ShadowDialog.getLatestDialog().dismiss();

        // Dragging the scale to 08:05 seeks there.
        HorizontalScrollView scale = a.findViewById(R.id.horizontalScrollView);
        TimeView timeView = (TimeView) ((ViewGroup) a.findViewById(R.id.timeViewCont)).getChildAt(0);
        // The drag is a touch down, a scroll to the pixel of 08:05 (28800 + 300 seconds) shifted
        // by the scale's leading space, and a touch up; 300 ms of main-looper time then pass
        // before the player is checked.
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scale.scrollTo(timeView.timeToPixel(8 * 3600 + 300, true) + timeView.getSpace(), 0);
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> playerTime(glView) >= 8 * 3600 + 300);
        // The upper bound of 29130 allows thirty seconds of play past the seek target of 29100.
        assertTrue(playerTime(glView) < 8 * 3600 + 330);

        // A snapshot adds a picture file and row.
        a.findViewById(R.id.remote_to_capture).performClick();
        // The snapshot is checked two ways: there is exactly one Pcture row, and its FilePath
        // names an existing file.
        List<Pcture> pictures = DBHelper.getInstance(a).findAll(Pcture.class);
        assertEquals(1, pictures.size());
        assertTrue(new File(pictures.get(0).FilePath).isFile());

        // The next day has no recordings; the one after has one; back is the day before.
        a.findViewById(R.id.future_day).performClick();
        waitFor(() -> "No recordings on this day".equals(ShadowToast.getTextOfLatestToast()));
        // This label pads month and day with zeros, unlike the calendar's mark keys.
        assertEquals("2024-05-02", text(a, R.id.curDate));
        assertEquals(0, blocks(a).getChildCount());
        a.findViewById(R.id.future_day).performClick();
        waitFor(() -> blocks(a).getChildCount() == 1);
        waitFor(() -> playerTime(glView) >= 2 * 86400 + 9 * 3600 + 1800); // 05-03 09:30
        a.findViewById(R.id.befor_day).performClick();
        // Stepping back moves one day from the day shown, so the label returns to the empty day in
        // between.
        assertEquals("2024-05-02", text(a, R.id.curDate));
    }

    @Test
    public void aRecordingPlayedToItsEndClosesItsPlayer() throws Exception {
        // Writes a camera list with a single recording on the searched day, points the
        // tutk.cameras property at it, and calls Camera.reset with the property set; the finally
        // block clears the property so later tests don't get this list.
        File cameras = tmp.newFile("cameras.properties");
        Files.write(cameras.toPath(), (CAM + " = admin, 123456, Front door, -, 3\n"
                + CAM + ".rec = 2024-05-01 08:00:00 2 0\n").getBytes());
        System.setProperty("tutk.cameras", cameras.getPath());
        try {
            Camera.reset();
            NetDevManager.DeviceNode node = add(CAM, "123456", "Front door");
            waitFor(node::isReadyForAv);
            RemotePlayBackActivity a = open(new Intent().putExtra("devID", CAM)
                    .putExtra("selectYear", 2024).putExtra("selectMonth", 5).putExtra("selectDay", 1));
            View glView = a.findViewById(R.id.glview);
            waitFor(() -> glView.getVisibility() == View.VISIBLE);
            // Each poll advances main-looper time by one second before it checks for GONE, so time
            // keeps moving while the test waits for the recording's end.
            waitFor(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return glView.getVisibility() == View.GONE;
            });
        } finally {
            System.clearProperty("tutk.cameras");
        }
    }

    @Test
    public void withoutDateExtrasShowsTodayAndAnUnknownCameraDoesNotCrash() {
        NetDevManager.DeviceNode node = add(CAM, "123456", "Front door");
        waitFor(node::isReadyForAv);
        // Today is taken in UTC, the default zone that setUp sets.
        Calendar today = Calendar.getInstance();
        String todayText = String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        // From the device list: the camera only, so today is searched.
        RemotePlayBackActivity a = open(new Intent().putExtra("devID", CAM));
        assertEquals(todayText, text(a, R.id.curDate));
        waitFor(() -> "No recordings on this day".equals(ShadowToast.getTextOfLatestToast()));
        // Destroyed here because the second open() replaces controller, and tearDown destroys only
        // the one it holds.
        controller.pause().stop().destroy();

        // A camera the manager doesn't know: no search, and changing day doesn't fail.
        RemotePlayBackActivity unknown = open(new Intent().putExtra("devID", "VSTC999999ZZZZZ"));
        // Idling runs whatever the activity posted for a camera NetDevManager doesn't hold; the
        // test then needs only no exception and a hidden player view.
        ShadowLooper.idleMainLooper();
        unknown.findViewById(R.id.future_day).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, unknown.findViewById(R.id.glview).getVisibility());
    }
}
