/*
 * Tests SettingFragment under Robolectric by hosting it in a bare FragmentActivity and driving its
 * views with clicks. setUp drops the cached database and the PreferenceHelper singleton, then
 * saves one device, so each test starts from the same stored state. The cases cover the push
 * switch, which must stop or resume JPush, Baidu push and Firebase topics together. They also
 * cover seven switches that must survive an application restart, a long-press that copies the
 * database to a backup file, and an update check that asks before a download on mobile data but
 * not on Wi-Fi.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.baidu.android.pushservice.PushManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Checkable views checked by the restart test; the assertion message "switch i" is the index
     * into this array.
     */
    private static final int[] SWITCHES = {R.id.baiDuPushSet, R.id.devNetInfoViewSet, R.id.devNetTimeSet,
            R.id.ptz_option, R.id.flow_switch, R.id.baojin_switch, R.id.baojin_sound_switch};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Nulls the static field named instance through reflection, so a PreferenceHelper cached
        // by an earlier test in this process is not reused with this test's new application.
        Field helper = PreferenceHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // One saved device; the push test expects a Firebase topic named after its devID.
        DevItem dev = new DevItem();
        dev.setDevID("VSTC000001AAAAA");
        DBHelper.getInstance(app).save(dev);
    }

    /**
     * Each call builds a new activity and fragment. commitNow attaches the fragment before
     * returning, and idling the main looper runs work it posted, so the views show their loaded
     * state before the test reads them.
     */
    private SettingFragment start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Throws ClassCastException if the id is not a checkable view, so every id in SWITCHES must
     * name one.
     */
    private static CompoundButton view(SettingFragment f, int id) {
        return (CompoundButton) f.getView().findViewById(id);
    }

    @Test
    public void pushSwitchStopsAndResumesPush() {
        // Subscribed before the fragment starts, so the off click is shown to drop every topic,
        // not only the device's own.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        SettingFragment f = start();
        assertTrue(view(f, R.id.baiDuPushSet).isChecked());
        // The first click turns push off; the switch starts checked.
        view(f, R.id.baiDuPushSet).performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        assertFalse(PushManager.isPushEnabled(app));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("VSTC000001AAAAA"));

        // The second click turns push back on; only the device topic is expected to return, and
        // "news" is not checked again.
        view(f, R.id.baiDuPushSet).performClick();
        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(PushManager.isPushEnabled(app));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("VSTC000001AAAAA"));
    }

    @Test
    public void switchesPersistAcrossARestart() {
        SettingFragment f = start();
        // The state is recorded before each click, so the expected state after the restart is its
        // inverse, whatever the defaults are.
        boolean[] before = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = view(f, SWITCHES[i]).isChecked();
            view(f, SWITCHES[i]).performClick();
        }
        ((MyAppLication) app).onCreate();
        // A fresh fragment after rerunning the application's onCreate, so the states it shows must
        // come from storage, not from the old fragment.
        f = start();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals("switch " + i, !before[i], view(f, SWITCHES[i]).isChecked());
        }
    }

    @Test
    public void longPressOnTheVersionBacksUpTheDb() {
        SettingFragment f = start();
        f.getView().findViewById(R.id.version_info).performLongClick();
        // The backup path is DBdir followed by BACKUPDBNAME, as the long-press is expected to
        // write it.
        File backup = new File(DBHelper.DBdir + DBHelper.BACKUPDBNAME);
        assertTrue(backup.isFile());
        // Reading back the devID saved in setUp shows the file is a copy of the live data, not
        // just an empty database; the try block closes the cursor and then the database.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = copy.rawQuery("SELECT devID FROM com_vs98_tsapp_db_DevItem", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("VSTC000001AAAAA", c.getString(0));
        }
    }

    @Test
    public void updateAsksFirstOnlyOffWifiAndSaysTheServerCannotBeReached() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, which is the case where the fragment must ask before
        // updating.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingFragment f = start();
        f.getView().findViewById(R.id.update).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Confirming runs the update; idling lets the unreachable server be reported as a toast.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot reach the update server", ShadowToast.getTextOfLatestToast());

        // Switching to Wi-Fi and resetting the toast means the next toast can only come from the
        // second click.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowToast.reset();
        f.getView().findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first one, so no question was shown on Wi-Fi.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Cannot reach the update server", ShadowToast.getTextOfLatestToast());
    }
}
