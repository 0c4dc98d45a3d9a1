/*
 * Drives the local pictures and videos tabs under Robolectric: each test saves database rows plus
 * real JPEG files through picture() and video(), hosts a tab fragment in a bare FragmentActivity
 * with host(), then reads the day-grouped list through days(), item() and dayText(). setUp must
 * run first, because the helpers save through db, and host() must run before a test reads activity
 * for started intents. The tests cover grouping by day, the full-screen pager, edit mode reached
 * by long press or by switching tabs, and deletion of selected rows together with their files.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.util.QrCodeParser.DataFileType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The local pictures and videos tabs, hosted as LocalOfMediaActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * Milliseconds per day (86,400,000); the 24L makes it a long, so 19_800 * DAY below is
     * computed in long instead of overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * One hour past the start of epoch day 19,800, so T / DAY is 19,800; adding a minute stays on
     * that day, while T + DAY and T + 2 * DAY fall on days 19,801 and 19,802, which the date
     * headers are checked against.
     */
    private static final long T = 19_800 * DAY + 3_600_000;
    private DbUtils db;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // freshDatabase runs before DBHelper.getInstance, so db is fetched only after TestSupport
        // has set the database up for this test.
        TestSupport.freshDatabase();
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a real 64x48 JPEG at quality 90 into the folder QrCodeParser gives for the type,
     * after QrCodeParser.check has been called on that folder, and returns the path; the file has
     * content, so deletion can be checked by its existence.
     */
    private static String file(DataFileType type, String name) throws IOException {
        QrCodeParser.check(QrCodeParser.getMediaPath(type));
        File file = new File(QrCodeParser.getMediaPath(type), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** A live-view snapshot: its file and row. */
    private Pcture picture(long time) throws Exception {
        Pcture p = new Pcture();
        p.time = time;
        // The name carries the time, so pictures saved with different times get different files.
        p.FilePath = file(DataFileType.VS98_MEDIA_PICTURE, "VSTC000001AAAAA_" + time + ".jpg");
        // Epoch-day number the list groups by: for T, 19,800 days plus one hour in milliseconds
        // divides down to 19,800, the hour dropping out in integer division.
        p.date = (int) (time / 1000 / 24 / 3600);
        db.save(p);
        return p;
    }

    /** A live-view recording: its file, thumbnail and row. */
    private VideoModel video(long time) throws Exception {
        VideoModel v = new VideoModel();
        v.time = time;
        // The recording itself has no extension; FilePath holds its thumbnail, written to the
        // video-picture folder under the same base name.
        v.VideoPath = file(DataFileType.VS98_MEDIA_VIDEO, "VSTC000001AAAAA_" + time);
        v.FilePath = file(DataFileType.VS98_MEDIA_VIDEO_PIC, "VSTC000001AAAAA_" + time + ".jpg");
        v.date = (int) (time / 1000 / 24 / 3600);
        v.type = -1;
        db.save(v);
        return v;
    }

    /**
     * Builds a new FragmentActivity on every call and keeps it in activity so tests can read the
     * intents it started; commitNow attaches the fragment synchronously so its view exists, and
     * idling the main looper runs what the fragment posted while loading its list before the
     * caller asserts.
     */
    private <F extends Fragment> F host(F fragment) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private RecyclerView days(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.media_list);
    }

    private View item(Fragment f, int day, int pos, int id) {
        // day picks the outer row, pos a cell of that day's inner grid and id a view in the cell;
        // getChildAt sees only attached children, so the indexes refer to rows on screen, newest
        // day first.
        RecyclerView grid = (RecyclerView) days(f).getChildAt(day).findViewById(R.id.demo_out_recyclerview);
        return grid.getChildAt(pos).findViewById(id);
    }

    private String dayText(Fragment f, int day) {
        return ((TextView) days(f).getChildAt(day).findViewById(R.id.demo_out_time_text)).getText().toString();
    }

    /** What LocalOfMediaActivity.switchEditMode does on entering edit mode. */
    private static void enterEditMode(FragmentLocalPicture f) {
        // The adapter and the fragment are both switched before refresh, so the list it redraws
        // already reflects edit mode.
        f.adapter.setEditMode(true);
        f.editing = true;
        f.refresh();
    }

    @Test
    public void picturesListByDayAndOneOpensFullScreen() throws Exception {
        picture(T);
        picture(T + 60_000);
        picture(T + 2 * DAY);
        FragmentLocalPicture f = host(new FragmentLocalPicture());
        // Three pictures on two days give two day rows, the later day 19,802 first and day 19,800
        // second.
        assertEquals(2, days(f).getChildCount());
        assertEquals(DateFormatUtil.format(19_802 * DAY, "yyyy-MM-dd"), dayText(f, 0));
        assertEquals(DateFormatUtil.format(19_800 * DAY, "yyyy-MM-dd"), dayText(f, 1));

        // Clicks the second picture of day 19,800; the popup pager holds that day's two pictures
        // and opens on index 1.
        item(f, 1, 1, R.id.demo_inner_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A long click on a pager page starts MediaPreActivity with the picture's path in the
        // extra "path".
        pager.getChildAt(0).performLongClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("path").startsWith(QrCodeParser.getMediaPath(DataFileType.VS98_MEDIA_PICTURE)));
    }

    @Test
    public void longPressAsksForEditModeThenSelectAllDeletesRowsAndFiles() throws Exception {
        Pcture a = picture(T), b = picture(T + DAY);
        final FragmentLocalPicture f = new FragmentLocalPicture();
        // A one-element array, so the anonymous listener can flag the call while the variable
        // stays effectively final.
        final boolean[] asked = {false};
        f.setListener(new FragmentLocalPicture.LocalPictureListener() {
            @Override
            public void onMediaItemCheck(View view, String path) {
                asked[0] = true;
                enterEditMode(f);
            }
        });
        host(f);
        // The long click reaches the listener, which puts the fragment into edit mode as the
        // hosting screen would.
        item(f, 0, 0, R.id.demo_inner_img).performLongClick();
        assertTrue(asked[0]);
        shadowOf(Looper.getMainLooper()).idle();
        View check = item(f, 0, 0, R.id.checkbox_choose);
        assertEquals(View.VISIBLE, check.getVisibility());
        // Row 0 is the newer day, so checking its only cell selects b's path.
        check.performClick();
        assertEquals(1, f.selectedList.size());
        assertEquals(b.FilePath, f.selectedList.get(0));

        f.selectAll();
        assertEquals(2, f.selectedList.size());
        // Deleting by the "FilePath" column removes both rows and both files, and querying the
        // Pcture table afterwards returns nothing.
        f.deleteSelected("FilePath");
        assertTrue(db.findAll(Pcture.class).isEmpty());
        assertFalse(new File(a.FilePath).exists());
        assertFalse(new File(b.FilePath).exists());
        assertEquals(0, f.queryAll("com_vs98_tsapp_db_Pcture").size());
    }

    /** Edit mode left by going to the videos and back is entered again, and its delete asks and deletes. */
    @Test
    public void editModeLeftForAnotherTabDeletesWhenEnteredAgain() throws Exception {
        picture(T);
        video(T);
        LocalOfMediaActivity media = host(new LocalOfMediaActivity());
        View root = media.getView();
        // Each tap is followed by a looper idle so its tab switch or mode change has finished
        // before the next tap.
        int[] taps = {R.id.media_video, R.id.medie_rightView, R.id.media_pic, R.id.media_video, R.id.medie_rightView};
        for (int tap : taps) { // pictures, edit, videos, pictures, edit
            root.findViewById(tap).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The pictures tab is item 0 of the pager's FragmentPagerAdapter.
        FragmentLocalPicture pictures = (FragmentLocalPicture)
                ((FragmentPagerAdapter) ((ViewPager) root.findViewById(R.id.local_pager)).getAdapter()).getItem(0);
        item(pictures, 0, 0, R.id.checkbox_choose).performClick();
        // The delete button opens a confirmation dialog fragment; once the looper has run, its yes
        // button is pressed to carry the delete out.
        pictures.deleteView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : media.getChildFragmentManager().getFragments())
            if (f instanceof DialogFragment) ((DialogFragment) f).getDialog().findViewById(R.id.yes).performClick();
        assertTrue(db.findAll(Pcture.class).isEmpty());
    }

    @Test
    public void videosListByDayPlayAndDeleteTheSelectedOne() throws Exception {
        // Two recordings on days 19,800 and 19,801 make two day rows, the newer one first.
        VideoModel older = video(T), newer = video(T + DAY);
        FragmentLocalVideo f = host(new FragmentLocalVideo());
        assertEquals(2, days(f).getChildCount());
        assertEquals(DateFormatUtil.format(19_801 * DAY, "yyyy-MM-dd"), dayText(f, 0));

        // Row 1 holds the older recording; clicking it starts LocalPlayBackActivity with a
        // VideoImageBean under "GLdata" whose video_path is that recording.
        item(f, 1, 0, R.id.demo_inner_img).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayBackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.VideoPath, play.<VideoImageBean>getParcelableExtra("GLdata").video_path);

        // The same switches enterEditMode makes, applied to the videos fragment.
        f.adapter.setEditMode(true);
        f.editing = true;
        f.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the newer recording, so deleting the selection removes its row, video and
        // thumbnail while the older recording stays.
        item(f, 0, 0, R.id.checkbox_choose).performClick();
        f.deleteSelected("FilePath");
        assertEquals(1, db.findAll(VideoModel.class).size());
        assertFalse(new File(newer.VideoPath).exists());
        assertFalse(new File(newer.FilePath).exists());
        assertTrue(new File(older.VideoPath).exists());
    }
}
