/*
 * Opens MainYuvShowUI for cameras added to NetDevManager and drives its controls, checking what
 * Camera records per device (whether it streams, the stream index, the last PTZ command, talk
 * bytes) and the replies that reach the screen's data listener. setUp prepares the database,
 * points QrCodeParser's media folders into a temporary folder and makes them, grants storage and
 * microphone permissions and sets an event listener that fills answered. add waits for a device's
 * login answer before open builds the screen, and open wraps the screen's data listener to record
 * replies; tearDown leaves a screen still open and resets the devices.
 */
package com.vs98.tsapp;

import static com.vs98.tsapp.TestSupport.sleep;
import static com.vs98.tsapp.TestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.tutk.IOTC.Camera;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.PTZview;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.PreferenceHelper;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The live view jobs: MainYuvShowUI opened with a stand-in camera's "devID", as the device list opens it,
 * once the camera is logged in (stubs/cameras.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class MainYuvShowUITest {
    /**
     * CAM supports audio and PTZ, PLAIN neither; GARDEN is added with a wrong password where a
     * test wants a login that fails.
     */
    private static final String CAM = "VSTC000001AAAAA";   // admin/123456 on the LAN: audio and PTZ
    private static final String PLAIN = "VSTC000004DDDDD"; // admin/123456: no audio, no PTZ
    private static final String GARDEN = "VSTC000002BBBBB"; // admin/888888

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final NetDevManager manager = NetDevManager.getInstance();
    /**
     * Latest reply body per IO control type, filled by the wrapped data listener; a
     * ConcurrentHashMap so waitFor can poll it while replies are put.
     */
    private final Map<Integer, byte[]> replies = new ConcurrentHashMap<>();
    private final Set<String> answered = new HashSet<>(); // devices whose login result or error the main thread handed on
    private ActivityController<MainYuvShowUI> controller;
    private MainYuvShowUI ui;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // The root is given with a trailing separator so media paths joined with a file name, such
        // as CAM + ".jpg", land inside the temporary folder.
        QrCodeParser.init(app(), tmp.getRoot() + File.separator);
        for (QrCodeParser.DataFileType type : QrCodeParser.DataFileType.values())
            QrCodeParser.check(QrCodeParser.getMediaPath(type)); // as MainActivity makes the folders
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Both callbacks mark the device, so add waits for a login that fails as well as one that
        // succeeds.
        manager.setEventListener(new NetDevManager.EventListener() {
            @Override
            public void onError(String devId, String from, int errCode) {
                answered.add(devId);
            }

            @Override
            public void onLoginResult(String devId, boolean succ) {
                answered.add(devId);
            }
        });
    }

    @After
    public void tearDown() {
        // Only a screen still open is left here; tests that leave themselves clear controller
        // first, so nothing is destroyed twice.
        if (controller != null) leave();
        TestSupport.resetDevices();
    }


    private NetDevManager.DeviceNode add(String uid, String pass) {
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setUser("admin");
        item.setPass(pass);
        NetDevManager.DeviceNode node = manager.addDevice(item);
        // A login result handed on after a screen opens would restart its stream (onLoginResult).
        waitFor(() -> answered.contains(uid));
        return node;
    }

    /** Opens the live view of a device once its login has ended, and waits for its video when it logged in. */
    private void open(NetDevManager.DeviceNode node) {
        controller = Robolectric.buildActivity(MainYuvShowUI.class,
                new Intent(app(), MainYuvShowUI.class).putExtra("devID", node.getDevID())).setup();
        ui = controller.get();
        // A device that did not log in has no stream, so its screen is used without waiting for
        // video.
        if (node.isReadyForAv())
            waitFor(() -> Camera.streaming(node.getDevID()) && ui.glView.getVisibility() == View.VISIBLE);
        // The screen's replies are recorded once it has handled them.
        NetDevManager.DataListener screen = manager.getDataListener();
        // The screen's listener is taken after setup, so the wrapper calls the one the screen
        // installed.
        manager.setDataListener((id, type, body) -> {
            screen.onData(id, type, body);
            replies.put(type, body);
        });
    }

    private void leave() {
        // Pause, stop and destroy in order, then controller is cleared so tearDown skips it.
        controller.pause().stop().destroy();
        controller = null;
    }

    private View view(int id) {
        return ui.findViewById(id);
    }

    private static View popup(int id) {
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void touch(View v, int action) {
        // A touch at (10, 10) with zero down and event times; the caller picks the action.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static void ptzIs(int control, int speed, int point) {
        // The expected PTZ array is {0, control, speed, point}, read for CAM in every case;
        // ptzIs(12, 0, 5), for instance, waits for {0, 12, 0, 5}.
        int[] want = {0, control, speed, point};
        waitFor(() -> Arrays.equals(want, Camera.ptz(CAM)));
    }

    /** A held lens button whose press is taken over (cancelled) stops the lens and its repeat. */
    private static void pressThenCancel(View button, int control) {
        touch(button, MotionEvent.ACTION_DOWN);
        ptzIs(control, 40, 0);
        sleep(200); // between the repeat's sends (every 500 ms)
        touch(button, MotionEvent.ACTION_CANCEL);
        ptzIs(0, 0, 0);
        // 700 ms spans more than one 500 ms repeat period, so an all-zero array afterwards shows
        // no repeat sent the move again.
        sleep(700);
        assertArrayEquals(new int[]{0, 0, 0, 0}, Camera.ptz(CAM));
    }

    private <T> List<T> rows(Class<T> type) {
        // A null result becomes an empty list, and DbException is rethrown unchecked so rows can
        // be called inside waitFor lambdas.
        try {
            List<T> list = DBHelper.getInstance(app()).findAll(type);
            return list == null ? new ArrayList<>() : list;
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void liveVideoShowsAndLeavingKeepsTheLastFrameAsCover() throws Exception {
        open(add(CAM, "123456"));
        // Once video shows, both loading indicators are gone.
        assertEquals(View.GONE, view(R.id.progressBar_loading).getVisibility());
        assertEquals(View.GONE, view(R.id.In_the_load).getVisibility());
        // Frames went through VideoStreamCallback into the player, whose frame callback gave the picture size.
        Field width = GL2JNIView.GL2Renderer.class.getDeclaredField("mBitmapWidth");
        width.setAccessible(true);
        assertEquals(1280, width.getInt(ui.glView.renderer));

        view(R.id.tv_left_title).performClick();
        assertTrue(ui.isFinishing());
        leave();
        // Leaving stops the stream and keeps the last frame as CAM's cover, CAM + ".jpg" in the
        // pictures folder, which DevPathUtils now returns and which has content.
        waitFor(() -> !Camera.streaming(CAM));
        String cover = QrCodeParser.getMediaPath(QrCodeParser.DataFileType.VS98_MEDIA_PICTURE) + CAM + ".jpg";
        assertEquals(cover, DevPathUtils.getPath(app(), CAM, null));
        assertTrue(new File(cover).length() > 0);
    }

    @Test
    public void streamSwitchSoundConnectionInfoAndTimeSync() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(app());
        prefs.putInt(CAM, -1);                   // no stream chosen yet: stream 1 for a camera that isn't panorama
        open(add(CAM, "123456"));
        assertEquals(1, Camera.stream(CAM));
        // The connection info shows a LAN session with the camera's address.
        assertEquals("LAN\nIP: 127.0.0.20", ((TextView) view(R.id.dev_info)).getText().toString());

        view(R.id.code).performClick();
        // The key item of the stream popup switches to stream 0; the wait covers the restart, and
        // the choice is saved under CAM in the preferences.
        popup(R.id.key).performClick(); // stream 0
        waitFor(() -> Camera.stream(CAM) == 0 && Camera.streaming(CAM) && ui.glView.getVisibility() == View.VISIBLE);
        assertEquals(0, prefs.getInt(CAM, -1));
        // The restart on the LAN session set the camera's clock: its reply carries the time it was given.
        waitFor(() -> replies.containsKey(2071));
        // Reply type 2071 is parsed as the time-setting request: sync on, the offset in minutes
        // (raw offset / 60000, so UTC+8 at 28,800,000 ms gives 480), and the current UTC year and
        // month, Calendar months counting from 0, hence the + 1.
        CppStruct.SMsgAVIoctrlSetDeviceTimeReq time = CppStruct.fromBuffer(replies.get(2071), CppStruct.SMsgAVIoctrlSetDeviceTimeReq.class);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        assertEquals(1, time.nIsSupportSync);
        assertEquals(TimeZone.getDefault().getRawOffset() / 60000, time.nGMTOffset);
        assertEquals(utc.get(Calendar.YEAR), time.year);
        assertEquals(utc.get(Calendar.MONTH) + 1, time.month);

        // Each tap on the sound button toggles its selected state and toasts the new state.
        view(R.id.play_sound).performClick();
        assertTrue(view(R.id.play_sound).isSelected());
        assertEquals(app().getString(R.string.playView_open_sound), toast());
        view(R.id.play_sound).performClick();
        assertFalse(view(R.id.play_sound).isSelected());
        assertEquals(app().getString(R.string.playView_close_sound), toast());
    }

    @Test
    public void snapshotAndRecordingAreKeptAndACameraNotPlayingRefuses() {
        // Added before CAM's screen opens, so its failed login has been handed on by the time its
        // own screen opens.
        NetDevManager.DeviceNode garden = add(GARDEN, "123456"); // wrong password: never plays
        open(add(CAM, "123456"));
        // A capture saves one picture row whose file has content.
        view(R.id.Capture).performClick();
        waitFor(() -> rows(Pcture.class).size() == 1);
        assertTrue(new File(rows(Pcture.class).get(0).FilePath).length() > 0);

        view(R.id.lu_video).performClick();
        assertTrue(view(R.id.lu_video).isSelected());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the stream's retry message leaves it recording
        assertTrue(view(R.id.lu_video).isSelected());
        // Some real time passes while recording so data is written before recording stops;
        // afterwards the row's video and thumbnail files both have content.
        sleep(300);
        view(R.id.lu_video).performClick();
        assertFalse(view(R.id.lu_video).isSelected());
        VideoModel video = rows(VideoModel.class).get(0);
        assertTrue(new File(video.VideoPath).length() > 8);
        assertTrue(new File(video.FilePath).length() > 0);
        leave();

        // On GARDEN's screen, which has no stream, the record button toasts a refusal, stays
        // unselected and adds no row.
        open(garden);
        view(R.id.lu_video).performClick();
        assertEquals(app().getString(R.string.playView_video_not_complate), toast());
        assertFalse(view(R.id.lu_video).isSelected());
        assertEquals(1, rows(VideoModel.class).size());
    }

    @Test
    public void holdingTalkSendsTheMicrophoneUntilReleasedAndACameraWithoutAudioOutRefuses() {
        NetDevManager.DeviceNode plain = add(PLAIN, "123456");
        open(add(CAM, "123456"));
        View talk = view(R.id.btn_talk);
        // Holding talk selects the button and sends microphone data to CAM; releasing deselects
        // it.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue(talk.isSelected());
        waitFor(() -> Camera.talk(CAM).length > 0);
        touch(talk, MotionEvent.ACTION_UP);
        assertFalse(talk.isSelected());
        // Samples the talk data length twice 200 ms apart and succeeds once it stops growing,
        // showing sending ended with the release.
        waitFor(() -> {
            int n = Camera.talk(CAM).length;
            sleep(200);
            return Camera.talk(CAM).length == n;
        });
        leave();

        // PLAIN has no audio out: pressing talk toasts the refusal, leaves the button unselected
        // and sends nothing.
        open(plain);
        touch(view(R.id.btn_talk), MotionEvent.ACTION_DOWN);
        assertEquals(app().getString(R.string.playView_noSupportTalk), toast());
        assertFalse(view(R.id.btn_talk).isSelected());
        assertEquals(0, Camera.talk(PLAIN).length);
    }

    @Test
    public void swipePadZoomFocusAndPresetsReachTheCamera() {
        open(add(CAM, "123456"));
        // A drag on the video from (300, 300) up to (300, 50) sends the up move at speed 40, held
        // until the finger lifts.
        ui.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        ui.glView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 50, 0));
        ptzIs(2, 40, 0); // up
        ui.glView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 50, 0));
        ptzIs(0, 0, 0);

        ViewGroup glContainer = (ViewGroup) view(R.id.openGlView);
        // The PTZ toggle is found as a CheckBox child of the GL container; checking it shows the
        // pad, the last child of llCtrlInfo.
        CheckBox ptzToggle = null;
        for (int i = 0; i < glContainer.getChildCount(); i++)
            if (glContainer.getChildAt(i) instanceof CheckBox) ptzToggle = (CheckBox) glContainer.getChildAt(i);
        ptzToggle.setChecked(true);
        ViewGroup ctrl = (ViewGroup) view(R.id.llCtrlInfo);
        PTZview pad = (PTZview) ctrl.getChildAt(ctrl.getChildCount() - 1);
        assertEquals(View.VISIBLE, pad.getVisibility());
        pad.findViewById(R.id.preset5).performClick();
        ptzIs(12, 0, 5); // go to preset 5
        // A held aperture button on the pad sends its command until the press is cancelled.
        pressThenCancel(pad.findViewById(R.id.aperture_add), 21);

        // The zoom popup's focus button sends while pressed and stops on release; its zoom button
        // is checked through a cancelled press.
        view(R.id.zoom_etc_opt).performClick();
        touch(popup(R.id.focus_add), MotionEvent.ACTION_DOWN);
        ptzIs(26, 40, 0);
        touch(popup(R.id.focus_add), MotionEvent.ACTION_UP);
        ptzIs(0, 0, 0);
        pressThenCancel(popup(R.id.zoom_add), 23);

        view(R.id.point_opt).performClick();
        // Preset digits are entered one after the other, 1 then 2 giving preset 12, which is then
        // stored and recalled.
        popup(R.id.btn_preset_1).performClick();
        popup(R.id.btn_preset_2).performClick();
        popup(R.id.btn_preset_set).performClick();
        ptzIs(10, 0, 12); // store preset 12
        popup(R.id.btn_preset_get).performClick();
        ptzIs(12, 0, 12);
    }

    @Test
    public void flipBoxesAndModeRadiosReadAndSetTheCamerasValues() {
        open(add(CAM, "123456"));
        view(R.id.horiFlipAndvertiFlip).performClick();
        // Opening the flip popup brings a reply 883; choosing horiFlip brings reply 881 and saves
        // the choice under CAM + "horiFlip".
        waitFor(() -> replies.containsKey(883));
        popup(R.id.horiFlip).performClick();
        waitFor(() -> replies.containsKey(881));
        assertTrue(PreferenceHelper.getInstance(app()).getBoolean(CAM + "horiFlip"));
        // The replies are cleared so the 883 awaited after sending 882 directly is a new reply,
        // whose mode field must be 2 after the change.
        replies.clear();
        manager.sendIoCtrl(CAM, 882, null);
        waitFor(() -> replies.containsKey(883));
        assertEquals(2, CppStruct.fromBuffer(replies.get(883), CppStruct.SMsgAVIoctrlGetVideoModeResp.class).mode);

        view(R.id.led_option).performClick();
        // The LED popup brings reply 867 and shows the home radio checked; picking discovery
        // brings reply 865.
        waitFor(() -> replies.containsKey(867));
        assertTrue(((RadioButton) popup(R.id.radio_button_home)).isChecked());
        popup(R.id.radio_button_discovery).performClick();
        waitFor(() -> replies.containsKey(865));
        // The old 867 reply is removed so the wait after reopening needs a new one, after which
        // discovery is checked.
        replies.remove(867);
        view(R.id.led_option).performClick();
        waitFor(() -> replies.containsKey(867));
        assertTrue(((RadioButton) popup(R.id.radio_button_discovery)).isChecked());
    }

    @Test
    public void settingsAndPlaybackOpenForThisCamera() {
        open(add(CAM, "123456"));
        view(R.id.iv_right_title).performClick();
        // The title's right button opens settings and the playback button opens remote playback,
        // each with devID set to CAM.
        Intent settings = shadowOf(ui).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(CAM, settings.getStringExtra("devID"));

        view(R.id.playback).performClick();
        Intent playback = shadowOf(ui).getNextStartedActivity();
        assertEquals(RemotePlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(CAM, playback.getStringExtra("devID"));
        waitFor(() -> !Camera.streaming(CAM)); // the live stream stops first
    }
}
