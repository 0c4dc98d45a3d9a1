/*
 * Exercises NetDevManager end to end: login, io-control set and get, password change, live audio
 * and video, talk, record search, replay with seek and stop, PTZ, LAN search and Wi-Fi setup. Most
 * tests start from online(), which adds CAM and waits for its login, and then install their
 * listeners on the shared manager. Replies and frames arrive on the manager's own schedule, so
 * each check polls with waitFor instead of asserting at once. The Camera and CameraMessages
 * statics read or inject what the camera side sees, such as talk bytes, PTZ controls and streaming
 * state.
 */
package com.vs98.tsapp.manager;

import static com.vs98.tsapp.TestSupport.sleep;
import static com.vs98.tsapp.TestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraMessages;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.vscore.NetUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device jobs through NetDevManager, against the stand-in cameras of stubs/cameras.properties.
 * The manager is a process-wide singleton: each test removes its devices and resets the cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDevManagerTest {
    private static final String CAM = "VSTC000001AAAAA"; // admin / 123456, on the LAN, with recordings
    private final NetDevManager manager = NetDevManager.getInstance();

    /**
     * Runs after every test, passed or failed, so devices added by one test don't reach the next
     * through the singleton manager.
     */
    @After
    public void tearDown() {
        com.vs98.tsapp.TestSupport.resetDevices();
    }


    private DevItem item(String uid, String pass) {
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setUser("admin");
        item.setPass(pass);
        return item;
    }

    /**
     * Adds CAM with its right password and blocks until the node reports online, so later calls
     * act on a logged-in device.
     */
    private NetDevManager.DeviceNode online() {
        NetDevManager.DeviceNode node = manager.addDevice(item(CAM, "123456"));
        waitFor(node::isOnline);
        return node;
    }

    /**
     * Files each reply body under its message type, and a later reply of the same type overwrites
     * the earlier one; the map is concurrent because waitFor reads it while the listener writes.
     */
    private Map<Integer, byte[]> replies() {
        Map<Integer, byte[]> replies = new ConcurrentHashMap<>();
        manager.setDataListener((devId, type, body) -> replies.put(type, body));
        return replies;
    }

    /**
     * Narrows each int to its field type; the seconds field keeps its default, so a caller that
     * needs a second sets it afterwards, as the end-of-recording seek does.
     */
    private static CppStruct.STimeDay day(int year, int month, int day, int hour, int minute) {
        CppStruct.STimeDay t = new CppStruct.STimeDay();
        t.year = (short) year;
        t.month = (byte) month;
        t.day = (byte) day;
        t.hour = (byte) hour;
        t.minute = (byte) minute;
        return t;
    }

    /**
     * Keeps one timeval per frame, split by kind, and each distinct parameter combination as a
     * comma-joined string, so repeated reports of the same parameters collapse to one entry.
     */
    private static class Frames implements NetDevManager.FrameListener {
        final Set<String> params = ConcurrentHashMap.newKeySet();
        final List<Long> video = new CopyOnWriteArrayList<>(); // timevals
        final List<Long> audio = new CopyOnWriteArrayList<>();

        public void onFrame(byte[] data, int len, int typeMain, int typeSub, long timeval) {
            (typeMain == 0 ? video : audio).add(timeval);
        }

        public void onVideoParams(int videoCodec, int audioCodec, int sampleRate, int channel, int bits) {
            params.add(videoCodec + "," + audioCodec + "," + sampleRate + "," + channel + "," + bits);
        }
    }

    private static class Search implements NetDevManager.SearchListener {
        final List<CppStruct.SAvEvent> events = new CopyOnWriteArrayList<>();
        /**
         * volatile so the write in onSearchEnd is seen by the test's waitFor loop.
         */
        volatile boolean ended;

        public void onSearchResult(ArrayList<CppStruct.SAvEvent> list) {
            events.addAll(list);
        }

        public void onSearchEnd() {
            ended = true;
        }
    }

    /**
     * Covers three login outcomes: the right password gives an online node with the camera's
     * capacity, a wrong password ends auth-failed with status -4, and an unknown UID ends with
     * status -3.
     */
    @Test
    public void loginGivesOnlineWithCapacityOrTheFailureStatus() {
        DevItem item = item(CAM, "123456");
        NetDevManager.DeviceNode node = manager.addDevice(item);
        waitFor(node::isOnline);
        assertTrue(node.isReadyForAv());
        assertEquals(3, node.getCapacity().devType);
        assertTrue(node.supportsAudioOut() && node.supportsPtz());
        // The maker's allow check (its stand-in refuses all) marks the item; the code connects it anyway.
        waitFor(() -> item.getIsAllow() == 0);

        NetDevManager.DeviceNode wrong = manager.addDevice(item("VSTC000002BBBBB", "123456"));
        waitFor(wrong::isAuthFailed);
        assertEquals(-4, wrong.getStatusCode());
        NetDevManager.DeviceNode unknown = manager.addDevice(item("VSTC999999ZZZZZ", "123456"));
        waitFor(() -> unknown.getStatusCode() == -3);
        assertFalse(wrong.isOnline() || unknown.isOnline());
    }

    /**
     * Writes a setting and reads it back: type 864 carries the new mode and the test waits for
     * reply 865, then type 866 with a null body, which sendIoCtrl accepts, is answered by 867
     * holding the current mode.
     */
    @Test
    public void settingSentIsWhatTheNextGetReturns() {
        online();
        Map<Integer, byte[]> replies = replies();
        CppStruct.SMsgAVIoctrlGetEnvironmentResp mode = new CppStruct.SMsgAVIoctrlGetEnvironmentResp();
        mode.TwolightMode = 2;
        assertTrue(manager.sendIoCtrl(CAM, 864, CppStruct.toBuffer(mode)));
        waitFor(() -> replies.containsKey(865));
        assertEquals(0, CppStruct.fromBuffer(replies.get(865), CppStruct.SMsgAVIoctrlSetEnvironmentResp.class).result);
        assertTrue(manager.sendIoCtrl(CAM, 866, null));
        waitFor(() -> replies.containsKey(867));
        assertEquals(2, CppStruct.fromBuffer(replies.get(867), CppStruct.SMsgAVIoctrlGetEnvironmentResp.class).TwolightMode);
    }

    /**
     * The password is changed over io-control, then CAM is added twice more; the test expects
     * addDevice to log the node it already holds for that UID in again with the new password and
     * to leave it auth-failed with the old one.
     */
    @Test
    public void passwordChangeLetsOnlyTheNewPasswordLogIn() {
        List<Boolean> logins = new ArrayList<>();
        manager.setEventListener(new NetDevManager.EventListener() {
            public void onError(String devId, String from, int errCode) {
            }

            public void onLoginResult(String devId, boolean succ) {
                logins.add(succ);
            }
        });
        NetDevManager.DeviceNode node = online();
        Map<Integer, byte[]> replies = replies();
        CppStruct.SMsgAVIoctrlSetPasswdReq req = new CppStruct.SMsgAVIoctrlSetPasswdReq();
        CppStruct.string2Bytes(req.user, "admin");
        CppStruct.string2Bytes(req.oldpasswd, "123456");
        CppStruct.string2Bytes(req.newpasswd, "654321");
        assertTrue(manager.sendIoCtrl(CAM, 818, CppStruct.toBuffer(req)));
        waitFor(() -> replies.containsKey(819));
        assertEquals(0, CppStruct.fromBuffer(replies.get(819), CppStruct.SMsgAVIoctrlSetPasswdResp.class).result);

        // As PasswdManagerActivity does on success: the device is added again with the new password.
        manager.addDevice(item(CAM, "654321"));
        // Two successes: the first from online(), the second from the re-add with 654321.
        waitFor(() -> Collections.frequency(logins, true) == 2);
        assertTrue(node.isOnline());
        manager.addDevice(item(CAM, "123456"));
        waitFor(node::isAuthFailed);
    }

    @Test
    public void liveStreamDeliversVideoAndAudioUntilStopped() {
        online();
        Frames frames = new Frames();
        assertTrue(manager.openAvStream(CAM, 0, frames, null));
        waitFor(() -> frames.video.size() > 3 && frames.audio.size() > 3);
        // One entry has video codec 28 with zero audio fields, the other zero video codec with
        // audio codec 983042, 8000 sample rate, 1 channel and 16 bits.
        assertEquals(Set.of("28,0,0,0,0", "0,983042,8000,1,16"), frames.params);
        assertTrue(frames.video.get(0) < frames.video.get(3));

        manager.stopAvStream(CAM);
        waitFor(() -> !Camera.streaming(CAM));
        // Frames are counted once the camera reports the stream down, and the count must not
        // change over 200 ms, so nothing is delivered after stop.
        int n = frames.video.size() + frames.audio.size();
        sleep(200);
        assertEquals(n, frames.video.size() + frames.audio.size());
    }

    @Test
    public void talkAudioReachesTheCamera() {
        online();
        Frames frames = new Frames();
        manager.openAvStream(CAM, 0, frames, null);
        waitFor(() -> frames.video.size() > 0); // talk runs beside the live stream
        assertTrue(manager.startTalk(CAM, null));
        byte[] pcm = new byte[320];
        Arrays.fill(pcm, (byte) 7);
        // sendAudio runs on every poll, so the check does not depend on when the talk channel
        // first takes audio; it ends once the camera holds any talk bytes.
        waitFor(() -> {
            manager.sendAudio(CAM, pcm);
            return Camera.talk(CAM).length > 0;
        });
        byte[] got = Camera.talk(CAM);
        // The camera may have received several packets by then, so only the first 320 bytes are
        // compared with what was sent.
        assertArrayEquals(pcm, Arrays.copyOf(got, 320));
    }

    @Test
    public void searchListsTheDaysRecordingsAndTheRecordingDates() {
        online();
        Search day = new Search();
        assertTrue(manager.searchRecordFile(CAM, day(2024, 5, 1, 0, 0), day));
        waitFor(() -> day.ended);
        assertEquals(2, day.events.size());
        CppStruct.SAvEvent first = day.events.get(0);
        // Hour and minute of begin and end are joined as h:m-h:m without zero padding.
        assertEquals("8:0-8:10", first.stBeginTime.hour + ":" + first.stBeginTime.minute + "-"
                + first.stEndTime.hour + ":" + first.stEndTime.minute);
        assertEquals(1, day.events.get(1).event);

        Search dates = new Search();
        assertTrue(manager.getRecordDateList(CAM, dates));
        waitFor(() -> dates.ended);
        assertEquals(2, dates.events.size());
        // Day 3 is also the day aReplayStartedRightAfterAStopKeepsPlaying plays from.
        assertEquals(3, dates.events.get(1).stBeginTime.day);
    }

    @Test
    public void replayDeliversFramesSeeksAndStops() {
        online();
        // start is the epoch second of 8:00 read as UTC, to be compared with the utctime half of
        // each timeval.
        long start = LocalDateTime.of(2024, 5, 1, 8, 0).toEpochSecond(ZoneOffset.UTC);
        Frames frames = new Frames();
        Object handle = manager.replayStart(CAM, day(2024, 5, 1, 8, 0), frames, result -> { });
        assertNotNull(handle);
        waitFor(() -> frames.video.size() > 0);
        assertEquals(start, frames.video.get(0) >>> 32); // utctime

        // The target is passed both as a time of day, 8:05, and as epoch seconds, start + 300,
        // five minutes later.
        assertTrue(manager.replaySeek(handle, day(2024, 5, 1, 8, 5), start + 300));
        // Only the newest frame is checked, since frames from before the seek may still be in the
        // list.
        waitFor(() -> frames.video.get(frames.video.size() - 1) >>> 32 >= start + 300);

        manager.replayStop(handle);
        waitFor(() -> !Camera.streaming(CAM));
        int n = frames.video.size();
        sleep(200);
        assertEquals(n, frames.video.size());
    }

    @Test
    public void aReplayStartedRightAfterAStopKeepsPlaying() {
        online();
        Frames first = new Frames();
        Object handle = manager.replayStart(CAM, day(2024, 5, 1, 8, 0), first, result -> { });
        waitFor(() -> first.video.size() > 0);
        manager.replayStop(handle);
        long start = LocalDateTime.of(2024, 5, 3, 9, 30).toEpochSecond(ZoneOffset.UTC);
        Frames frames = new Frames();
        manager.replayStart(CAM, day(2024, 5, 3, 9, 30), frames, result -> { });
        // Waiting for a frame at least two seconds past 9:30 shows the second replay keeps
        // advancing instead of stopping after its first frames.
        waitFor(() -> frames.video.size() > 0 && frames.video.get(frames.video.size() - 1) >>> 32 >= start + 2);
    }

    /** A message the replay or talk channel does not expect is skipped: the replay's and the talk's ends still come. */
    @Test
    public void unexpectedMessagesOnTheReplayAndTalkChannelsAreSkipped() {
        online();
        long start = LocalDateTime.of(2024, 5, 1, 8, 0).toEpochSecond(ZoneOffset.UTC);
        Frames frames = new Frames();
        List<Integer> ends = new CopyOnWriteArrayList<>();
        Object handle = manager.replayStart(CAM, day(2024, 5, 1, 8, 0), frames, ends::add);
        waitFor(() -> frames.video.size() > 0);
        // Injected only after the first frame, so the replay channel is already running when the
        // stray message arrives.
        CameraMessages.sendOnEveryChannel(CAM, 9999, new byte[8]);
        CppStruct.STimeDay lastSecond = day(2024, 5, 1, 8, 9);
        lastSecond.second = 59; // the recording ends at 8:10
        // 8:09:59 is start + 599, one second before the recording's end at start + 600, so the
        // replay runs out almost at once and its end handler gets result 1.
        assertTrue(manager.replaySeek(handle, lastSecond, start + 599));
        waitFor(() -> ends.contains(1));

        Frames live = new Frames();
        manager.openAvStream(CAM, 0, live, null);
        waitFor(() -> live.video.size() > 0);
        // A one-element array lets the anonymous listener set a flag that the lambda polled by
        // waitFor can read.
        boolean[] talkEnded = {false};
        assertTrue(manager.startTalk(CAM, new NetDevManager.TalkListener() {
            public void onTalkState(boolean talking) {
            }

            public void onTalkEnd() {
                talkEnded[0] = true;
            }
        }));
        waitFor(() -> {
            manager.sendAudio(CAM, new byte[320]);
            return Camera.talk(CAM).length > 0;
        });
        CameraMessages.sendOnEveryChannel(CAM, 9999, new byte[8]);
        manager.stopTalk(CAM);
        waitFor(() -> talkEnded[0]);
    }

    /**
     * Command 3 with value 5 arrives at the camera as control 6 with speed 5, and command 35 with
     * value 2 as control 12 with speed 0 and point 2.
     */
    @Test
    public void ptzCommandReachesTheCameraAsItsControl() {
        online();
        manager.sendPtzCommand(CAM, 3, (byte) 5, 0);
        waitFor(() -> Camera.ptz(CAM) != null);
        assertArrayEquals(new int[]{0, 6, 5, 0}, Camera.ptz(CAM)); // channel, control, speed, point
        manager.sendPtzCommand(CAM, 35, (byte) 2, 0); // go to preset 2
        // Waits on the control field, since ptz still holds the first command's values and a
        // non-null check would pass at once.
        waitFor(() -> Camera.ptz(CAM)[1] == 12);
        assertArrayEquals(new int[]{0, 12, 0, 2}, Camera.ptz(CAM));
    }

    @Test
    public void lanSearchFindsTheLanCamerasAndWifiSetupReachesThem() {
        String bcast = NetUtils.getBroadcastAddr(RuntimeEnvironment.getApplication());
        List<String> found = new ArrayList<>();
        NetUtils.lanSearchStart(bcast, 100, (uid, name, version, ip, mac, mask, status) -> {
            // The assertion right after the call expects found to be filled by the time
            // lanSearchStart returns; replies failing any of the three checks are dropped.
            if (status == 2 && mask == 6 && version != 3) found.add(uid + " " + name + " " + ip);
        });
        assertEquals(Arrays.asList("VSTC000001AAAAA Front door 127.0.0.20", "VSTC000002BBBBB Garden 127.0.0.21"), found);
        assertTrue(NetUtils.lanSetWifiParam(bcast, 3000, "HomeNet", "secret") >= 0);
        assertArrayEquals(new String[]{"HomeNet", "secret"}, Camera.wifi(CAM));
    }
}
