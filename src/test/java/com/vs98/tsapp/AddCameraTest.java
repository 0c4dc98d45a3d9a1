/*
 * Runs each way of adding a camera from start to finish under Robolectric: manual entry, scanning
 * a shared QR code, LAN search, Wi-Fi setup over the LAN or by QR, and picking a network from the
 * camera's own list. Each test starts screens with the intents the app would use, drives their
 * views and follows the next activity each screen starts. It then checks the stored DevItem, the
 * device manager's connection state and the Wi-Fi settings the camera received. Every test starts
 * on a fresh database and ends by resetting the devices and clearing the capture image property.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.tutk.IOTC.Camera;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * Adding cameras, each path started as the app starts its screens, on the stand-in cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    /**
     * Every test uses this UID, and the device reset in tearDown runs between tests.
     */
    private static final String CAM = "VSTC000001AAAAA"; // admin / 123456, on the LAN
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        // CaptureActivity decodes the image named by this system property, so clearing it keeps a
        // later test from decoding an old file.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        TestSupport.resetDevices();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The intent is pointed at cls, so callers can pass on unchanged an intent that another
        // screen started.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    private static Intent next(Activity from) {
        // Takes the next activity the screen started. A failure here means the screen did not move
        // on.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String lastToast() {
        // Pending main-looper work runs first, so a toast posted by a click is shown before it is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private DevItem stored(String uid) throws Exception {
        // Returns null when no row has this devID, which the failed-add check relies on.
        return DBHelper.getInstance(app).findFirst(Selector.from(DevItem.class).where("devID", "=", uid));
    }

    /** The RecyclerView's row at a position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout makes the list bind its visible rows, so the view
        // holder lookup finds one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The phone's Wi-Fi switched on with this connection, as the option screen hears it. */
    private void wifiOn(WifiInfo info) {
        // The shadow WifiManager reports this connection. The broadcast then tells registered
        // receivers that Wi-Fi is enabled, and idling delivers it.
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
    }

    /** What a scan of the Wi-Fi QR code that ShareActivity shows reads. */
    private static String scanned(ShareActivity share) {
        // Points CaptureActivity at the QR file that ShareActivity wrote, and reads the decoded
        // text from its result intent.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, share.qrFilePath);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        return Shadows.shadowOf(capture).getResultIntent().getStringExtra("codedContent");
    }

    /** ModifyDevActivity as an add path opens it: the password typed, then confirmed. */
    private void confirmAdd(Intent modify, String password) {
        ModifyDevActivity modifyDev = start(ModifyDevActivity.class, modify);
        type(modifyDev, R.id.edite_password, password);
        modifyDev.findViewById(R.id.iv_confirm).performClick();
        // A confirmed add closes the screen.
        assertTrue(modifyDev.isFinishing());
    }

    @Test
    public void manualAddSavesAndConnectsAndModifyRelogs() throws Exception {
        ModifyDevActivity add = start(ModifyDevActivity.class, new Intent().putExtra("manAdd", true));
        type(add, R.id.edt_ID, CAM);
        type(add, R.id.equipment_name, "Door");
        // An empty password must be refused with a toast, and nothing may be saved.
        type(add, R.id.edite_password, "");
        add.findViewById(R.id.iv_confirm).performClick();
        assertEquals(app.getString(R.string.no_null), lastToast());
        assertNull(stored(CAM));

        type(add, R.id.edite_password, "123456");
        add.findViewById(R.id.iv_confirm).performClick();
        assertEquals(app.getString(R.string.add_addSuccess), lastToast());
        assertEquals("Door", stored(CAM).getDevName());
        // A saved camera is also registered as a push tag under its UID.
        assertTrue(JPushInterface.getAllTags(app, 0).contains(CAM));
        NetDevManager.DeviceNode node = NetDevManager.getInstance().getDevice(CAM);
        // The connection happens in the background, so the test waits until the manager's node
        // reports online.
        waitFor(node::isOnline);

        ModifyDevActivity modify = start(ModifyDevActivity.class, new Intent().putExtra("devID", CAM));
        assertEquals("Door", ((TextView) modify.findViewById(R.id.equipment_name)).getText().toString());
        type(modify, R.id.equipment_name, "Front door");
        // A wrong password is still saved as a change. The login that follows then fails
        // authentication.
        type(modify, R.id.edite_password, "wrong");
        modify.findViewById(R.id.iv_confirm).performClick();
        assertEquals(app.getString(R.string.add_changSuccess), lastToast());
        assertEquals("Front door", stored(CAM).getDevName());
        waitFor(() -> NetDevManager.getInstance().getDevice(CAM).isAuthFailed());
    }

    @Test
    public void sharedQrCodeIsScannedAndAdded() throws Exception {
        // Adds the camera first, so ShareActivity has a device with this UID to share.
        NetDevManager.getInstance().addDevice(item());
        ShareActivity share = start(ShareActivity.class, new Intent().putExtra("devID", CAM).putExtra("flag", "share"));
        // The QR file is written and shown in the background. Waiting for both keeps the scan from
        // reading a partly written file.
        waitFor(() -> new File(share.qrFilePath).length() > 0 && ((android.widget.ImageView) share.findViewById(R.id.share_QR)).getDrawable() != null);
        TestSupport.resetDevices(); // the code is scanned on another phone

        // The scan screen started below decodes this file instead of a camera image.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, share.qrFilePath);
        AddMethodActivity addMethod = start(AddMethodActivity.class, new Intent());
        addMethod.btnScanQROption(null);
        Intent scan = Shadows.shadowOf(addMethod).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Hands the scanner's result back to AddMethodActivity as the system would, after which it
        // starts ModifyDevActivity.
        Shadows.shadowOf(addMethod).receiveResult(scan, Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());
        Intent modify = next(addMethod);
        // Scanned UIDs arrive as a string array under key "1". A shared code for one camera gives
        // one entry.
        assertArrayEquals(new String[]{CAM}, modify.getStringArrayExtra("1"));
        confirmAdd(modify, "123456");
        assertNotNull(stored(CAM));
        waitFor(() -> NetDevManager.getInstance().getDevice(CAM).isOnline());
    }

    private DevItem item() {
        DevItem item = new DevItem();
        item.setDevID(CAM);
        item.setUser("admin");
        item.setPass("123456");
        return item;
    }

    @Test
    public void lanSearchListsTheLanCamerasAndAddsTheChosenOne() throws Exception {
        InnerNetSearchActivity search = start(InnerNetSearchActivity.class, new Intent());
        RecyclerView list = search.findViewById(R.id.search_dev_list);
        // Two cameras answer the LAN search, and the first one listed is CAM.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals(CAM, ((TextView) first.findViewById(R.id.tv_dev)).getText().toString());
        first.findViewById(R.id.add_dev).performClick();
        Intent modify = next(search);
        // A searched camera reaches ModifyDevActivity as a single string under key "0", unlike the
        // array a scan passes.
        assertEquals(CAM, modify.getStringExtra("0"));
        confirmAdd(modify, "123456");
        assertNotNull(stored(CAM));
        search.finish();
    }

    @Test
    public void wifiSetupOverTheLanAndByQrRemembersThePassword() throws Exception {
        AddCameraOptionActivity option = start(AddCameraOptionActivity.class, new Intent());
        wifiOn(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setBssid("00:11:22:33:44:55")
                .setNetworkId(1).build());
        // The LAN option is shown once Wi-Fi is enabled.
        assertEquals(View.VISIBLE, option.findViewById(R.id.option_one).getVisibility());
        option.IntranetAction(null);
        Intent ssidIntent = next(option);
        // The joined network's name and BSSID are passed on to SSIDActivity.
        assertEquals("HomeNet", ssidIntent.getStringExtra("SSID"));
        assertEquals("00:11:22:33:44:55", ssidIntent.getStringExtra("BSSID"));

        SSIDActivity lan = start(SSIDActivity.class, ssidIntent);
        type(lan, R.id.edit_user_wifi_pwd, "pw-1234");
        lan.findViewById(R.id.wifi_perzi_next).performClick();
        // The camera records the Wi-Fi name and password it was sent. The value is null until the
        // setup message arrives.
        waitFor(() -> Camera.wifi(CAM) != null);
        assertArrayEquals(new String[]{"HomeNet", "pw-1234"}, Camera.wifi(CAM));
        // Moving the clock on 20 seconds runs out the setup countdown, after which the screen
        // moves on to AddMethodActivity.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(AddMethodActivity.class.getName(), next(lan).getComponent().getClassName());
        // Sent again from the same screen: it waits the whole countdown again for its own result.
        lan.findViewById(R.id.wifi_perzi_next).performClick();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // Ten seconds into the second countdown nothing has started yet. The next ten seconds
        // finish it.
        assertNull(Shadows.shadowOf(lan).getNextStartedActivity());
        TestSupport.sleep(300); // the camera's answer comes on a worker thread
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(AddMethodActivity.class.getName(), next(lan).getComponent().getClassName());

        option.QRAction(null); // chosen again: the same network name
        Intent qrIntent = next(option);
        assertEquals("HomeNet", qrIntent.getStringExtra("SSID"));
        SSIDActivity qr = start(SSIDActivity.class, qrIntent);
        // The password typed for HomeNet is filled in again when the same network is chosen.
        assertEquals("pw-1234", ((TextView) qr.findViewById(R.id.edit_user_wifi_pwd)).getText().toString());
        qr.findViewById(R.id.wifi_perzi_next).performClick();
        ShareActivity share = start(ShareActivity.class, next(qr));
        waitFor(() -> new File(share.qrFilePath).length() > 0);
        // The QR text is the name, the password and 7, each followed by a colon.
        assertEquals("HomeNet:pw-1234:7:", scanned(share));
    }

    /** Wi-Fi on but joined to no network: both ways open SSIDActivity, where the name is typed. */
    @Test
    public void wifiSetupWithNoNetworkJoinedTakesATypedName() throws Exception {
        // Reaches the option screen through MainActivity's add button and the popup's option, as a
        // user would.
        MainActivity main = MainActivityTest.launch(app).get();
        main.findViewById(R.id.add_dev).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.key).performClick();
        AddCameraOptionActivity option = Robolectric.buildActivity(AddCameraOptionActivity.class, next(main)).setup().get();
        // A network id of -1 means Wi-Fi is on with no network joined, so no SSID is passed on.
        wifiOn(new WifiInfo.Builder().setNetworkId(-1).build());
        SSIDActivity[] ways = new SSIDActivity[2];
        int[] options = {R.id.option_one, R.id.option_two};
        // Both options are used one after the other, and each opens an SSIDActivity with its own
        // typed name and password.
        for (int i = 0; i < 2; i++) {
            option.findViewById(options[i]).performClick();
            Intent ssidIntent = next(option);
            assertNull(ssidIntent.getStringExtra("SSID"));
            ways[i] = Robolectric.buildActivity(SSIDActivity.class, ssidIntent).setup().get();
            type(ways[i], R.id.edit_wifi_ssid, "TypedNet");
            type(ways[i], R.id.edit_user_wifi_pwd, "pw-" + i);
            ways[i].findViewById(R.id.wifi_perzi_next).performClick();
        }
        waitFor(() -> Camera.wifi(CAM) != null);
        // The camera holds the first way's password, pw-0, while the second way's pw-1 goes into
        // the QR code below.
        assertArrayEquals(new String[]{"TypedNet", "pw-0"}, Camera.wifi(CAM));
        ShareActivity share = start(ShareActivity.class, next(ways[1]));
        waitFor(() -> ((android.widget.ImageView) share.findViewById(R.id.share_QR)).getDrawable() != null);
        assertEquals("TypedNet:pw-1:7:", scanned(share));

        // Joined later to a camera's own network: the LAN way still lists the camera's networks.
        wifiOn(new WifiInfo.Builder().setSsid("IPcam_01".getBytes()).setNetworkId(1).build());
        // With IPcam_01 joined, the first option goes to WifiListActivity rather than
        // SSIDActivity.
        option.findViewById(R.id.option_one).performClick();
        assertEquals(WifiListActivity.class.getName(), next(option).getComponent().getClassName());
    }

    @Test
    public void cameraApListSetsTheChosenNetworkOnTheCamera() {
        NetDevManager.DeviceNode node = NetDevManager.getInstance().addDevice(item());
        // The camera must be online before its AP list screen can ask it for networks.
        waitFor(node::isOnline);
        APdevListActivity apList = start(APdevListActivity.class, new Intent().putExtra("devID", CAM));
        RecyclerView list = apList.findViewById(R.id.ap_ssid_rec);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // just the networks the camera sees
        // Row 1 is the second network the camera reported.
        View office = row(list, 1);
        assertEquals("Office-2G", ((TextView) office.findViewById(R.id.wifi_ssid)).getText().toString());
        office.performClick();
        // Tapping a network asks for its password in a dialog. Confirming sends the name and
        // password to the camera.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ap_user_wifi_pwd)).setText("office-pw");
        dialog.findViewById(R.id.optSure).performClick();
        waitFor(() -> Camera.wifi(CAM) != null);
        assertArrayEquals(new String[]{"Office-2G", "office-pw"}, Camera.wifi(CAM));
    }
}
