/*
 * Starts the app as the launcher does, StartActivity first and then MainActivity from the intent
 * it starts, with cameras saved in the database, and checks what the main screen shows and opens:
 * tabs and statuses, each device row's actions, the add menu, the LAN search offer, push alerts,
 * restoring from a database backup and the side menu. setUp prepares the database and grants
 * MainActivity.permissions before each launch; tearDown calls TestSupport.resetDevices after each
 * test. launch and describe are static and package-visible.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.server.MyFirebaseMessagingService;
import com.vs98.tsapp.util.DevPathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app as the phone starts it: the launcher opens the splash, which opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Device ids saved by the tests: CAM with its matching password, GARDEN with a wrong one, so
     * after login one is online and the other fails authentication.
     */
    private static final String CAM = "VSTC000001AAAAA";   // admin / 123456
    private static final String GARDEN = "VSTC000002BBBBB"; // admin / 888888
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        Shadows.shadowOf(app).grantPermissions(MainActivity.permissions);
    }

    @After
    public void tearDown() {
        TestSupport.resetDevices();
    }

    /**
     * Saves a DevItem row for the uid with user "admin", the given name and password and a fixed
     * time of 1000, and returns it.
     */
    private DevItem store(String uid, String name, String pass) throws Exception {
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setDevName(name);
        item.setUser("admin");
        item.setPass(pass);
        item.setTime(1_000L);
        DBHelper.getInstance(app).save(item);
        return item;
    }

    /** Starts the app from the launcher and returns its main screen once the splash has passed. */
    static ActivityController<MainActivity> launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Idling a second lets the splash's timed work run, after which it must be finishing and
        // have started the main screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // MainActivity is built from the very intent the splash started, so its extras reach it.
        Intent main = Shadows.shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** What the main screen shows: its tabs, then each camera of the first tab with its status. */
    static String describe(MainActivity main) {
        View pager = main.findViewById(R.id.main_pager);
        // The TabHost is looked up as the second child of the pager's parent, so this depends on
        // that layout.
        TabHost tabs = (TabHost) ((ViewGroup) pager.getParent()).getChildAt(1);
        StringBuilder text = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            text.append(' ').append(((TextView) tabs.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.tab_textview)).getText());
        }
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so the text read is the
            // adapter's current data, the name from tv_max and the status from tv_min.
            View row = list.getAdapter().getView(i, null, list);
            text.append("\n").append(((TextView) row.findViewById(R.id.tv_max)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.tv_min)).getText());
        }
        return text.toString();
    }

    /** The device list's row of the camera. */
    private static View row(MainActivity main, String uid) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by getDevID; an unlisted uid fails the test with an AssertionError
            // naming it.
            if (((NetDevManager.DeviceNode) list.getAdapter().getItem(i)).getDevID().equals(uid)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(uid + " not listed");
    }

    private static Intent next(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    private static String lastToast() {
        // The looper is idled first so a toast posted from a callback has been shown before its
        // text is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsTheFourTabsAndTheStoredCamerasWithTheirStatus() throws Exception {
        store(CAM, "Front door", "123456");
        store(GARDEN, "Garden", "wrong");
        MainActivity main = launch(app).get();
        // Waits until CAM is online and GARDEN has failed authentication; onResume is then called
        // by hand so the list is read after both statuses are known.
        waitFor(() -> NetDevManager.getInstance().getDevice(CAM).isOnline()
                && NetDevManager.getInstance().getDevice(GARDEN).isAuthFailed());
        main.oneFragment.onResume();
        String shown = describe(main);
        // The first line lists the four tab labels; each later line is a row as name: status.
        assertTrue(shown, shown.startsWith("Tabs: Cameras Messages Local media Settings\n"));
        assertTrue(shown, shown.contains("\nFront door: Online"));
        assertTrue(shown, shown.contains("\nGarden: " + app.getString(R.string.main_infoError)));
    }

    @Test
    public void deviceListOpensEachScreenAndDeletesACamera() throws Exception {
        store(CAM, "Front door", "123456");
        store(GARDEN, "Garden", "wrong");
        // A message row and a saved cover snapshot for CAM, both expected to go when CAM is
        // deleted.
        custom_content msg = new custom_content();
        msg.setUid(CAM);
        DBHelper.getInstance(app).save(msg);
        File cover = new File(app.getFilesDir(), "cover.jpg");
        assertTrue(cover.createNewFile());
        DevPathUtils.saveSnapshot(app, CAM, cover.getPath());
        MainActivity main = launch(app).get();
        waitFor(() -> NetDevManager.getInstance().getDevice(CAM).isReadyForAv()
                && NetDevManager.getInstance().getDevice(GARDEN).isAuthFailed());

        // Tapping CAM's row warns about its weak password and still opens live view for it;
        // GARDEN's row toasts the login error, read through lastToast so the posted toast has been
        // shown.
        row(main, CAM).findViewById(R.id.item_left).performClick();
        assertEquals(app.getString(R.string.main_passWeak), ShadowToast.getTextOfLatestToast());
        Intent live = next(main);
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM, live.getStringExtra("devID"));
        row(main, GARDEN).findViewById(R.id.item_left).performClick();
        assertEquals(app.getString(R.string.main_infoError), lastToast());

        // buttons and screens are parallel arrays: each button on CAM's row must start the screen
        // at the same index with devID set to CAM.
        int[] buttons = {R.id.swipe_item_setting, R.id.swipe_item_share, R.id.swipe_modify, R.id.remote_play};
        Class<?>[] screens = {SettingsActivity.class, ShareActivity.class, ModifyDevActivity.class,
                RemotePlayBackActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            row(main, CAM).findViewById(buttons[i]).performClick();
            Intent opened = next(main);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(CAM, opened.getStringExtra("devID"));
        }

        // Confirming the delete removes CAM's device row, every message row (CAM had the only
        // one), the cover file and the manager's node, leaving GARDEN as the single list entry.
        row(main, CAM).findViewById(R.id.swipe_del_dev).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        DbUtils db = DBHelper.getInstance(app);
        assertNull(db.findFirst(Selector.from(DevItem.class).where("devID", "=", CAM)));
        assertTrue(db.findAll(custom_content.class).isEmpty());
        assertFalse(cover.exists());
        assertNull(NetDevManager.getInstance().getDevice(CAM));
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());

        // A refresh shows the refresh toast once the looper has run two seconds.
        main.oneFragment.onRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.refresh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMenuOpensEachAddPath() {
        MainActivity main = launch(app).get();
        int[] items = {R.id.key, R.id.Charactron, R.id.menu_scanning, R.id.man_inpute};
        Class<?>[] screens = {AddCameraOptionActivity.class, InnerNetSearchActivity.class,
                com.zxing.android.CaptureActivity.class, ModifyDevActivity.class};
        // The popup is reopened on each pass because picking an item dismisses it, which the last
        // assertion checks.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.add_dev).performClick();
            PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
            assertFalse(menu.isShowing());
        }
    }

    @Test
    public void lanSearchOnStartOffersTheCamerasNotStored() throws Exception {
        store(CAM, "Front door", "123456");
        MainActivity main = launch(app).get();
        // Four seconds of looper time let the search started on launch finish and show its offer.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.main_searchNewDevice),
                ((TextView) offer.findViewById(R.id.msg_alert)).getText().toString());
        offer.findViewById(R.id.yes).performClick();
        Intent search = next(main);
        assertEquals(InnerNetSearchActivity.class.getName(), search.getComponent().getClassName());
        // CAM is already saved, so the found list passed on holds GARDEN alone.
        List<com.vs98.tsapp.bean.SearchDevList> found = search.getParcelableArrayListExtra("find");
        assertEquals(1, found.size());
        assertEquals(GARDEN, found.get(0).getDevIDName());
    }

    @Test
    public void pushAlertIsListedAndItsCheckoutOpensTheLiveView() throws Exception {
        store(CAM, "Front door", "123456");
        ActivityController<MainActivity> controller = launch(app);
        MainActivity main = controller.get();
        waitFor(() -> NetDevManager.getInstance().getDevice(CAM).isOnline());
        // Back on the main screen (its tabs were made meanwhile), it takes the push callback again.
        controller.pause().resume();
        // A push message carrying the camera's uid and the current time in seconds, delivered
        // straight to the messaging service's onMessageReceived.
        Bundle data = new Bundle();
        data.putString("uid", CAM);
        data.putString("event_time", String.valueOf(System.currentTimeMillis() / 1000));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();

        // The push is stored as one message row and shown as an alert titled with the device name;
        // its yes button opens live view with the DevItem under "alert_msg_dev".
        assertEquals(1, DBHelper.getInstance(app).findAll(custom_content.class).size());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Front door", ((TextView) alert.findViewById(R.id.msgTitle)).getText().toString());
        alert.findViewById(R.id.yes).performClick();
        Intent live = next(main);
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM, ((DevItem) live.getSerializableExtra("alert_msg_dev")).getDevID());
    }

    @Test
    public void emptyDatabaseIsRestoredFromItsBackupOnStart() throws Exception {
        store(CAM, "Front door", "123456");
        // The database file is copied to the backup location while it still holds CAM's row, then
        // that row (id 1, the only one saved) is deleted so the database is empty at launch.
        String dbPath = DBHelper.getInstance(app).getDatabase().getPath();
        assertTrue(com.blankj.utilcode.utils.FileUtils.copyFile(dbPath, DBHelper.DBdir + DBHelper.BACKUPDBNAME));
        DBHelper.getInstance(app).deleteById(DevItem.class, 1);

        // Launching with the empty database kills the process; after TestSupport.freshDatabase the
        // table holds one DevItem again, the row the backup held.
        launch(app);
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        TestSupport.freshDatabase();
        assertEquals(1, new ArrayList<>(DBHelper.getInstance(app).findAll(DevItem.class)).size());
    }

    @Test
    public void sideMenuOpensAboutAndPlayback() {
        MainActivity main = launch(app).get();
        main.findViewById(R.id.five).performClick();
        // The start is not recorded by the time the click returns, so waitFor polls until one is
        // before it is read.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AboutWebActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.item_remotePlay).performClick();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(RemotePlayBackActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void sideMenuExitClosesTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = launch(app);
        MainActivity main = controller.get();
        main.findViewById(R.id.seven).performClick();
        assertTrue(main.isFinishing());

        // Once closed, it no longer takes the app's local message broadcasts.
        Field receiver = MainActivity.class.getDeclaredField("messageReceiver");
        receiver.setAccessible(true);
        // Reflection reads LocalBroadcastManager's private mReceivers map, keyed by receiver, to
        // look for the activity's messageReceiver.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app));
        // Finishing alone leaves the receiver registered; it is gone from the map only after
        // destroy.
        assertTrue(registered.containsKey(receiver.get(main)));
        controller.pause().stop().destroy();
        assertFalse(registered.containsKey(receiver.get(main)));
    }
}
