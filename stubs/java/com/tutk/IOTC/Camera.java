package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the network cameras on the far side of the TUTK IOTC/AV SDK (IOTCAPIs, AVAPIs): one
 * in-process camera per UID. The cameras, their user/password, LAN address, kind and recordings, and
 * the Wi-Fi networks they see, come from a plain settings file: stubs/cameras.properties, or the
 * file the system property "tutk.cameras" names. A camera answers the app's ioctrl messages
 * (little-endian C structs) from the state it keeps, serves made-up live and replay frames behind
 * real 24-byte frame headers, and keeps the PTZ command and talk audio it receives. The static
 * accessors at the end let tests observe it; reset() reloads the file and drops every session.
 * All state is guarded by Camera.class.
 */
public class Camera {
    private static Map<String, Camera> cameras;
    private static String[] aps;
    static final Map<Integer, Camera> sessions = new HashMap<>();
    static final Map<Integer, Chan> avs = new HashMap<>();
    static int nextSid, nextAv;
    private static final long BOOT = System.currentTimeMillis(); // frame timestamps count from here

    /** Settings kept as the body their get returns: {set code, get code}. */
    private static final int[][] SETS = {{784, 786}, {864, 866}, {880, 882}, {2180, 2178}, {2184, 2182}, {944, 928}};

    public final String uid, name, ip;
    final String user;
    String pass;
    public final int devType;
    private String version = "20180601000000"; // firmware, yyyyMMddHHmmss
    private final List<int[]> records = new ArrayList<>(); // {start, end (UTC s), event}
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final int[] sd = {1, 30436, 12288}; // status, total MB, free MB
    private byte[] ptz;
    private String[] wifi;
    int talkChannel = -1;
    int stream = -1; // the live stream last asked for (511)
    final ByteArrayOutputStream talk = new ByteArrayOutputStream();

    /** f: user, password, name, LAN IP ("-": not on the LAN), devType[, "nosd": no SD card][, firmware version]; rec: "yyyy-MM-dd HH:mm:ss seconds event", ... */
    private Camera(String uid, String[] f, String rec) {
        this.uid = uid;
        user = f[0];
        pass = f[1];
        name = f[2];
        ip = f[3].equals("-") ? null : f[3];
        devType = Integer.parseInt(f[4]);
        for (int i = 5; i < f.length; i++) {
            if (f[i].equals("nosd")) Arrays.fill(sd, 0);
            else version = f[i];
        }
        for (String r : rec.trim().split("\\s*,\\s*")) {
            String[] s = r.split("\\s+");
            if (s.length < 4) continue;
            int start = (int) LocalDateTime.parse(s[0] + "T" + s[1]).toEpochSecond(ZoneOffset.UTC);
            records.add(new int[]{start, start + Integer.parseInt(s[2]), Integer.parseInt(s[3])});
        }
        records.sort(Comparator.comparingInt(r -> r[0]));
        settings.put(786, le(8).put(6, (byte) 23).put(7, (byte) 59).array()); // record off, 00:00-23:59
        settings.put(866, new byte[8]);
        settings.put(882, new byte[8]);
        settings.put(2178, new byte[]{0, 0, 0, 0, 0, 0, 0, 23, 59}); // alarm off, 00:00-23:59
        byte audio = (byte) (devType == 1 ? 0 : 1);
        settings.put(2182, new byte[]{audio, audio}); // sound in and out: kind 1 has no audio
        settings.put(928, new byte[4]); // time zone: GMT offset in minutes
    }

    static Map<String, Camera> all() {
        if (cameras == null) {
            Properties p = new Properties();
            try (Reader r = new InputStreamReader(new FileInputStream(
                    System.getProperty("tutk.cameras", "stubs/cameras.properties")), StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cameras = new TreeMap<>();
            for (String key : p.stringPropertyNames())
                if (!key.contains("."))
                    cameras.put(key, new Camera(key, p.getProperty(key).trim().split("\\s*,\\s*"), p.getProperty(key + ".rec", "")));
            aps = p.getProperty("wifi.aps", "").trim().split("\\s*,\\s*");
        }
        return cameras;
    }

    /** One AV channel of a session: ioctrl messages for the app's side and the stream served on it. */
    static class Chan {
        final Camera cam;
        final int sid, ch;
        final LinkedBlockingQueue<Object[]> io = new LinkedBlockingQueue<>();
        volatile boolean closed;
        boolean on, audio, paused, replay;
        long t0;      // when frame 0 is due (ms)
        int nv, na;   // video and audio frames served
        int utc0, end; // replay: position of frame 0 and end of the recording (UTC s)

        Chan(Camera cam, int sid, int ch) {
            this.cam = cam;
            this.sid = sid;
            this.ch = ch;
        }

        void start(boolean replay, boolean audio, int utc0, int end) {
            this.replay = replay;
            this.audio = audio;
            this.utc0 = utc0;
            this.end = end;
            on = true;
            paused = false;
            nv = na = 0;
            t0 = System.currentTimeMillis();
        }

        /** The next frame due, {24-byte header, payload}, or null; a video and an audio frame every 40 ms. */
        byte[][] frame(boolean isAudio) {
            if (!on || paused || isAudio && !audio) return null;
            int n = isAudio ? na : nv;
            long due = t0 + 40L * n;
            if (System.currentTimeMillis() < due) return null;
            int utc = replay ? utc0 + (int) (40L * n / 1000) : (int) (due / 1000);
            if (replay && utc >= end) { // end of the recording
                on = false;
                io.add(new Object[]{795, ints(7, 0)});
                return null;
            }
            boolean key = !isAudio && n % 25 == 0;
            ByteBuffer h = le(24).putShort(0, (short) (isAudio ? 138 : 78)) // G.711 16-bit mono 8 kHz, H.264
                    .put(2, (byte) (isAudio ? 2 : key ? 1 : 0)).putInt(12, (int) (due - BOOT)).putInt(16, utc);
            byte[] data = new byte[isAudio ? 640 : key ? 1200 : 300];
            Arrays.fill(data, (byte) n);
            if (!isAudio) System.arraycopy(new byte[]{0, 0, 0, 1, (byte) (key ? 0x65 : 0x41)}, 0, data, 0, 5);
            if (isAudio) na++;
            else nv++;
            return new byte[][]{h.array(), data};
        }
    }

    static int freeChannel(int sid) {
        for (int n = 0; ; n++) {
            boolean used = false;
            for (Chan c : avs.values()) used |= c.sid == sid && c.ch == n;
            if (!used) return n;
        }
    }

    /** Opens an AV handle on channel ch of session sid: the channel the camera serves there, or a new one. */
    static int open(Camera cam, int sid, int ch) {
        Chan chan = new Chan(cam, sid, ch);
        for (Map.Entry<Integer, Chan> e : avs.entrySet()) {
            if (e.getValue().sid == sid && e.getValue().ch == ch && e.getKey() < 0) {
                chan = avs.remove(e.getKey());
                break;
            }
        }
        avs.put(nextAv, chan);
        return nextAv++;
    }

    static void close(int av) {
        Chan c = avs.remove(av);
        if (c != null) c.closed = true;
    }

    static void closeSession(int sid) {
        sessions.remove(sid);
        for (Integer av : new ArrayList<>(avs.keySet()))
            if (avs.get(av).sid == sid) close(av);
    }

    private Chan replayOf(int sid) {
        for (Chan c : avs.values())
            if (c.sid == sid && c.replay) return c;
        return null;
    }

    /** The recording playing at utc or the next one: {from, end}, or null. */
    private int[] find(int utc) {
        for (int[] r : records)
            if (r[1] > utc) return new int[]{Math.max(utc, r[0]), r[1]};
        return null;
    }

    private void reply(Chan c, int type, byte[] body) {
        c.io.add(new Object[]{type, body});
    }

    /** Handles one ioctrl message the app sent on c. */
    void ioctrl(Chan c, int type, byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(body, Math.max(body.length, 32))).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 2176: { // capacity: odmID 6, devType, audio in/out, PTZ (none for kind 1), firmware date; panorama adds 256 bytes
                byte has = (byte) (devType == 1 ? 0 : 1);
                ByteBuffer r = le(devType == 2 ? 28 + 256 : 28).putInt(0, 6).put(4, (byte) devType)
                        .put(5, has).put(6, has).put(7, has);
                byte[] v = version.getBytes(StandardCharsets.US_ASCII);
                for (int i = 0; i < v.length; i++) r.put(10 + i, v[i]);
                for (int i = 28; i < r.capacity(); i++) r.put(i, (byte) i);
                reply(c, 2177, r.array());
            } break;
            case 2192: reply(c, 2193, body); break;
            case 511: stream = b.get(4); c.start(false, b.get(5) != 0, 0, 0); break;
            case 767: c.on = false; break;
            case 800: reply(c, 801, ints(0)); break;
            case 848: talkChannel = b.getInt(0); break;
            case 849: talkChannel = -1; break;
            case 4097: ptz = body; break;
            case 818: { // user, old password, new password: 32 bytes each
                boolean ok = str(body, 0).equals(user) && str(body, 32).equals(pass);
                if (ok) pass = str(body, 64);
                reply(c, 819, ints(ok ? 0 : -1));
            } break;
            case 832:
                for (String ap : aps) {
                    if (ap.isEmpty()) continue;
                    String[] s = ap.split(":");
                    ByteBuffer r = le(33).put(32, Byte.parseByte(s[1]));
                    r.put(s[0].getBytes(StandardCharsets.UTF_8));
                    reply(c, 833, r.array());
                }
                break;
            case 834: wifi = new String[]{str(body, 0), str(body, 32)}; reply(c, 835, ints(0)); break;
            case 2070: reply(c, 2071, body); break;
            case 2134: reply(c, 2135, ints(sd)); break;
            case 896: { // format: no card fails; a card is emptied of its recordings
                boolean ok = sd[0] != 0;
                if (ok) {
                    sd[2] = sd[1];
                    records.clear();
                }
                reply(c, 897, ints(ok ? 0 : -1));
            } break;
            case 792:
            case 2194: search(c, type, b); break;
            case 794: { // PlayRecord {channel, command, Param, STimeDay}
                Chan r = replayOf(c.sid);
                int command = b.getInt(4);
                int[] rec = find(utc(b, 12));
                if (command == 16) {
                    if (r != null) r.on = r.replay = false;
                    if (rec == null) {
                        reply(c, 795, ints(16, -1));
                        break;
                    }
                    r = new Chan(this, c.sid, freeChannel(c.sid));
                    r.start(true, true, rec[0], rec[1]);
                    avs.put(-1 - r.ch, r); // served, not yet opened by the app
                    reply(c, 795, ints(16, r.ch));
                } else if (r == null) {
                    break;
                } else if (command == 0) {
                    r.paused = b.getInt(8) == 1;
                    r.t0 = System.currentTimeMillis() - 40L * r.nv;
                } else if (command == 6 && rec != null) {
                    r.start(true, true, rec[0], rec[1]);
                } else if (command == 1) {
                    r.on = false;
                }
            } break;
            default:
                for (int[] s : SETS) {
                    if (type == s[0]) {
                        settings.put(s[1], body);
                        reply(c, type + 1, type == 2180 ? body : ints(0));
                    } else if (type == s[1]) {
                        reply(c, type + 1, settings.get(type));
                    }
                }
                break;
        }
    }

    /** 792 (recordings) or 2194 (one entry per day with recordings) between the two STimeDay: 793/2195, 8 per reply. */
    private void search(Chan c, int type, ByteBuffer b) {
        int from = utc(b, 4), to = utc(b, 12);
        List<int[]> found = new ArrayList<>();
        for (int[] r : records) {
            if (r[0] < from || r[0] > to) continue;
            int[] last = found.isEmpty() ? null : found.get(found.size() - 1);
            if (type == 2194 && last != null && last[0] / 86400 == r[0] / 86400) last[1] = r[1];
            else found.add(r.clone());
        }
        for (int i = 0; ; i += 8) {
            int n = Math.min(8, found.size() - i);
            ByteBuffer p = le(12 + 18 * n).putInt(0, b.getInt(0)).putInt(4, found.size())
                    .put(8, (byte) (i / 8)).put(9, (byte) (i + n == found.size() ? 1 : 0)).put(10, (byte) n);
            for (int k = 0; k < n; k++) {
                int[] r = found.get(i + k);
                putTime(p, 12 + 18 * k, r[0]);
                putTime(p, 20 + 18 * k, r[1]);
                p.put(28 + 18 * k, (byte) r[2]);
            }
            reply(c, type + 1, p.array());
            if (i + n == found.size()) break;
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = le(4 * v.length);
        for (int x : v) b.putInt(x);
        return b.array();
    }

    private static String str(byte[] b, int off) {
        int n = 0;
        while (n < 32 && off + n < b.length && b[off + n] != 0) n++;
        return new String(b, Math.min(off, b.length), n, StandardCharsets.UTF_8);
    }

    /** STimeDay {short year; byte month, day, hour, minute, second} as UTC seconds. */
    private static int utc(ByteBuffer b, int off) {
        return (int) LocalDateTime.of(b.getShort(off), Math.max(1, b.get(off + 2)), Math.max(1, b.get(off + 3)),
                b.get(off + 4), b.get(off + 5), b.get(off + 6)).toEpochSecond(ZoneOffset.UTC);
    }

    private static void putTime(ByteBuffer b, int off, int utc) {
        LocalDateTime t = LocalDateTime.ofEpochSecond(utc, 0, ZoneOffset.UTC);
        b.putShort(off, (short) t.getYear()).put(off + 2, (byte) t.getMonthValue()).put(off + 3, (byte) t.getDayOfMonth())
                .put(off + 4, (byte) t.getHour()).put(off + 5, (byte) t.getMinute()).put(off + 6, (byte) t.getSecond());
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // For the LAN module stand-in and for tests
    ////////////////////////////////////////////////////////////////////////////////////

    /** Reloads the settings file and drops every session and channel. */
    public static synchronized void reset() {
        for (Chan c : avs.values()) c.closed = true;
        avs.clear();
        sessions.clear();
        cameras = null;
    }

    public static synchronized List<Camera> onLan() {
        List<Camera> lan = new ArrayList<>();
        for (Camera cam : all().values())
            if (cam.ip != null) lan.add(cam);
        return lan;
    }

    /** LAN Wi-Fi setup: the cameras on the LAN take the network; returns how many did. */
    public static synchronized int setWifi(String ssid, String password) {
        List<Camera> lan = onLan();
        for (Camera cam : lan) cam.wifi = new String[]{ssid, password};
        return lan.size();
    }

    /** The Wi-Fi network the camera was given {ssid, password}, or null. */
    public static synchronized String[] wifi(String uid) {
        return all().get(uid).wifi;
    }

    /** The last PTZ command {channel, control, speed, point}, or null. */
    public static synchronized int[] ptz(String uid) {
        byte[] p = all().get(uid).ptz;
        return p == null ? null : new int[]{p[0], p[1], p[2], p[3]};
    }

    /** The talk audio received so far. */
    public static synchronized byte[] talk(String uid) {
        return all().get(uid).talk.toByteArray();
    }

    /** The live stream number last asked for, -1 if none. */
    public static synchronized int stream(String uid) {
        return all().get(uid).stream;
    }

    /** Whether the camera serves a live or replay stream. */
    public static synchronized boolean streaming(String uid) {
        for (Chan c : avs.values())
            if (c.cam.uid.equals(uid) && c.on && !c.closed) return true;
        return false;
    }
}
