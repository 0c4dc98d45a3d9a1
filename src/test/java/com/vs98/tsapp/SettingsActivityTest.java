/*
 * Tests each device settings screen reached from SettingsActivity, with one test camera online.
 * openSettings saves the camera's DevItem, registers it with the process-wide NetDevManager, waits
 * until it is online and builds SettingsActivity for its devID. row then clicks an entry and
 * builds whichever activity the click asked for. Camera replies arrive asynchronously, so waitFor
 * polls with the main looper running. Most tests follow one pattern: load, edit, press the
 * title-bar save, wait for the screen to finish, reopen it and check the values read back from the
 * camera. tearDown removes every device and resets the cameras, because the manager outlives each
 * test.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.TestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tutk.IOTC.Camera;
import com.vs98.tsapp.adapter.TimeZoneAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device settings screens, each opened from SettingsActivity's row for a stand-in camera
 * (stubs/cameras.properties: VSTC000001AAAAA admin/123456; VSTC000003CCCCC has no SD card and an old firmware).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String CAM = "VSTC000001AAAAA", NO_SD = "VSTC000003CCCCC";
    /**
     * A singleton shared by all tests in the process; tearDown clears it after each one.
     */
    private final NetDevManager manager = NetDevManager.getInstance();
    private DbUtils db;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Fetched after freshDatabase, so it opens against this test's application and files.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Without this, a device added by one test would still be registered when the next test
        // adds it again.
        TestSupport.resetDevices();
    }


    /** Adds the camera (as saved in the DB), lets it log in and opens its settings menu. */
    private void openSettings(String uid) throws Exception {
        // Saved to the database before the manager sees the device, so screens that look up its
        // record find it; the password test reads this row back.
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setUser("admin");
        item.setPass("123456");
        db.saveOrUpdate(item);
        NetDevManager.DeviceNode node = manager.addDevice(item);
        // The settings screens query the camera as they open, so the activity is built only once
        // the device is online.
        waitFor(node::isOnline);
        settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("devID", uid)).setup().get();
    }

    /** Clicks a settings row and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T row(int rowId) throws Exception {
        // Robolectric records the started intent but does not launch it. The activity is therefore
        // built from the same intent, so its devID extra carries over.
        settings.findViewById(rowId).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The unchecked cast means the caller's declared type must match the activity the row
        // starts, or the assignment fails with ClassCastException.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Taps a time row and picks the time in the popup's TimePicker. */
    private static void pickTime(Activity a, int rowId, int hour, int minute) {
        a.findViewById(rowId).performClick();
        // The popup the row click just opened is the most recent one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.TimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Confirming the picker writes the time into the row; idling lets posted updates land
        // before the next step.
        popup.getContentView().findViewById(R.id.datepicker_btsure).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordScheduleIsSavedAndReadBack() throws Exception {
        openSettings(CAM);
        RecordActivity record = row(R.id.record);
        // A close time of 23:59 shows the camera's schedule has loaded; editing earlier could let
        // the loaded values overwrite the picks.
        waitFor(() -> text(record, R.id.recode_close_time).equals("23:59"));
        pickTime(record, R.id.starttime, 8, 30);
        pickTime(record, R.id.endtime, 18, 5);
        // Turns the record trigger on; the reopened screen must show it checked.
        record.findViewById(R.id.triggerVideotape).performClick();
        record.findViewById(R.id.iv_right_title).performClick();
        // Saving is acknowledged asynchronously, so the test waits for the screen to finish rather
        // than checking at once.
        waitFor(record::isFinishing);

        RecordActivity reopened = row(R.id.record);
        // Times come back zero-padded as HH:mm: 8 and 30 give "08:30", and 18 and 5 give "18:05".
        waitFor(() -> text(reopened, R.id.recode_start_time).equals("08:30"));
        assertEquals("18:05", text(reopened, R.id.recode_close_time));
        assertTrue(checked(reopened, R.id.triggerVideotape));
    }

    @Test
    public void recordScheduleIsNotSavedWithoutSdCard() throws Exception {
        openSettings(NO_SD);
        RecordActivity record = row(R.id.record);
        // Waits for both the loaded schedule and the "No SD card" toast, so the checks below run
        // against a fully loaded screen.
        waitFor(() -> text(record, R.id.recode_close_time).equals("23:59")
                && "No SD card".equals(ShadowToast.getTextOfLatestToast()));
        record.findViewById(R.id.triggerVideotape).performClick();
        // Without a card, the click must leave the trigger unchecked.
        assertFalse(checked(record, R.id.triggerVideotape));
        pickTime(record, R.id.starttime, 8, 30);
        record.findViewById(R.id.iv_right_title).performClick();

        RecordActivity reopened = row(R.id.record);
        waitFor(() -> text(reopened, R.id.recode_close_time).equals("23:59"));
        // The start time is still 00:00 after a reopen, so the 08:30 pick was not stored.
        assertEquals("00:00", text(reopened, R.id.recode_start_time));
    }

    @Test
    public void alarmIsSavedAndReadBack() throws Exception {
        openSettings(CAM);
        BaojinActivity alarm = row(R.id.baojin);
        waitFor(() -> text(alarm, R.id.close_time).equals("23:59"));
        // Alarm starts off for this camera.
        assertFalse(checked(alarm, R.id.on_off));
        alarm.findViewById(R.id.on_off).performClick();
        ((Spinner) alarm.findViewById(R.id.level)).setSelection(3);
        alarm.findViewById(R.id.triggerSpeaker).performClick();
        alarm.findViewById(R.id.triggerMessagePush).performClick();
        pickTime(alarm, R.id.start_time, 7, 15);
        pickTime(alarm, R.id.close_time, 22, 40);
        alarm.findViewById(R.id.iv_right_title).performClick();
        waitFor(alarm::isFinishing);

        BaojinActivity reopened = row(R.id.baojin);
        waitFor(() -> text(reopened, R.id.start_time).equals("07:15"));
        assertEquals("22:40", text(reopened, R.id.close_time));
        assertTrue(checked(reopened, R.id.on_off));
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.level)).getSelectedItemPosition());
        assertTrue(checked(reopened, R.id.triggerSpeaker));
        // The recording trigger was never clicked, so only the clicked triggers may change.
        assertFalse(checked(reopened, R.id.triggerVideotape));
        assertTrue(checked(reopened, R.id.triggerMessagePush));
    }

    @Test
    public void soundSwitchesAreSavedAndReadBack() throws Exception {
        openSettings(CAM);
        SoundSettingActivity sound = row(R.id.sound);
        // Both sound switches start on; the test turns input off and leaves output on.
        waitFor(() -> checked(sound, R.id.sound_in) && checked(sound, R.id.sound_out));
        sound.findViewById(R.id.sound_in).performClick();
        sound.findViewById(R.id.iv_right_title).performClick();
        waitFor(sound::isFinishing);

        SoundSettingActivity reopened = row(R.id.sound);
        // Waiting on output, which stays on, confirms the loaded state before input is checked.
        waitFor(() -> checked(reopened, R.id.sound_out));
        assertFalse(checked(reopened, R.id.sound_in));
    }

    /**
     * The new password goes into both new-password fields so they match. The toast is reset before
     * saving, so the caller's assertion sees only the toast from this attempt.
     */
    private static void typePasswords(Activity a, String old, String pwd) {
        ((EditText) a.findViewById(R.id.old_password)).setText(old);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        ((EditText) a.findViewById(R.id.password_repeat)).setText(pwd);
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        a.findViewById(R.id.iv_right_title).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordChangeIsCheckedStoredAndUsedToLogIn() throws Exception {
        openSettings(CAM);
        PasswdManagerActivity passwd = row(R.id.password_manager);
        // Wrong old password: rejected with a toast before anything is sent.
        typePasswords(passwd, "000000", "abc12345");
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        // An empty new password counts as an unfilled field.
        typePasswords(passwd, "123456", "");
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());

        ((EditText) passwd.findViewById(R.id.user_name)).setText("guest"); // the change is still for admin
        typePasswords(passwd, "123456", "abc12345");
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The stored record keeps admin as its user despite the edited user field, and now holds
        // the new password.
        DevItem saved = db.findFirst(Selector.from(DevItem.class).where("devID", "=", CAM));
        assertEquals("admin", saved.getUser());
        assertEquals("abc12345", saved.getPass());
        // Removing the device and adding it again with the saved credentials must bring it online,
        // which shows the camera accepts abc12345.
        manager.removeDevice(CAM);
        NetDevManager.DeviceNode node = manager.addDevice(saved);
        waitFor(node::isOnline);
    }

    @Test
    public void timeZoneIsShownAndSet() throws Exception {
        openSettings(CAM);
        TimenSettingActivity zone = row(R.id.time_setting);
        ListView list = (ListView) zone.findViewById(R.id.time_list);
        // A selected value of 0 means the camera's zone has loaded, and GMT +00:00 is selected.
        waitFor(() -> ((TimeZoneAdapter) list.getAdapter()).getSelectedValue() == 0);
        // Scrolls so position 26 is the first visible row; the short idle lets the list lay out,
        // and the test expects that row to read GMT +08:00.
        list.setSelection(26);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View tapped = list.getChildAt(0);
        assertEquals("GMT +08:00", ((TextView) tapped.findViewById(R.id.tv_time)).getText().toString());
        tapped.performClick();
        // Tapping a row marks it with the selected icon before saving.
        assertEquals(View.VISIBLE, tapped.findViewById(R.id.iv_selected).getVisibility());
        zone.findViewById(R.id.iv_right_title).performClick();
        waitFor(zone::isFinishing);

        ListView reopened = (ListView) row(R.id.time_setting).findViewById(R.id.time_list);
        // After the save, 480 is selected, the value for the GMT +08:00 row, which is 8 hours × 60
        // minutes.
        waitFor(() -> ((TimeZoneAdapter) reopened.getAdapter()).getSelectedValue() == 480);
    }

    @Test
    public void sdCardIsShownAndFormatted() throws Exception {
        openSettings(CAM);
        TFManagerActivity tf = row(R.id.tf_manager);
        // Status reads as total and free size in MB; before formatting, 12288 of 30436 MB are
        // free.
        waitFor(() -> text(tf, R.id.tf_status).equals("30436 MB, 12288 MB free"));
        // A successful format closes the screen.
        tf.findViewById(R.id.tf_format).performClick();
        waitFor(tf::isFinishing);

        TFManagerActivity reopened = row(R.id.tf_manager);
        // After formatting, the free size equals the total.
        waitFor(() -> text(reopened, R.id.tf_status).equals("30436 MB, 30436 MB free"));
        // The card's recordings went with it.
        List<CppStruct.SAvEvent> days = new ArrayList<>();
        // An array holds the flag, because the anonymous listener can only write to an effectively
        // final variable.
        boolean[] ended = {false};
        // Results arrive through the listener; an empty list at onSearchEnd means no recording
        // days remain.
        manager.getRecordDateList(CAM, new NetDevManager.SearchListener() {
            public void onSearchResult(ArrayList<CppStruct.SAvEvent> list) {
                days.addAll(list);
            }

            public void onSearchEnd() {
                ended[0] = true;
            }
        });
        waitFor(() -> ended[0]);
        assertTrue(days.isEmpty());

        // A camera without a card refuses the format.
        openSettings(NO_SD);
        // The second camera is added next to the first without a tearDown between them.
        TFManagerActivity none = row(R.id.tf_manager);
        waitFor(() -> text(none, R.id.tf_status).equals("No SD card"));
        // Without a card, formatting fails with a toast, and the screen stays open.
        none.findViewById(R.id.tf_format).performClick();
        waitFor(() -> "Setting failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(none.isFinishing());
    }

    @Test
    public void oldFirmwareSetsWifiThroughTheCameraHotspot() throws Exception {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // The phone reports being on the Wi-Fi network IPcam_01 before the old-firmware camera's
        // settings open.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("IPcam_01".getBytes()).build());
        openSettings(NO_SD);
        assertEquals("20170901120000", text(row(R.id.firmware_manager), R.id.fw_version));
        // For this camera, the Wi-Fi row leads to APdevListActivity instead of WifiConfActivity.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifiConf).getVisibility());
        settings.findViewById(R.id.wifiConf).performClick();
        assertEquals(APdevListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firmwareVersionIsShown() throws Exception {
        openSettings(CAM);
        assertEquals("20180601000000", text(row(R.id.firmware_manager), R.id.fw_version));
    }

    @Test
    public void cameraWifiIsListedAndSet() throws Exception {
        openSettings(CAM);
        WifiConfActivity wifi = row(R.id.wifiConf);
        RecyclerView list = (RecyclerView) wifi.findViewById(R.id.wifi_ap_list);
        // Waits until the camera's scan has filled the list with its two networks.
        waitFor(() -> list.getChildCount() == 2);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.wifi_ssid);
        assertEquals("HomeNet", first.getText().toString());
        first.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ap_user_wifi_pwd)).setText("secret99");
        dialog.findViewById(R.id.optSure).performClick();
        waitFor(wifi::isFinishing);
        assertArrayEquals(new String[]{"HomeNet", "secret99"}, Camera.wifi(CAM));
    }
}
