package com.vs98.tsapp.manager.tutk;

import com.vs98.reflect.BinaryInput;
import com.vs98.reflect.BinaryReader;
import com.vs98.reflect.FieldInfo;
import com.vs98.reflect.TypeLookup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera protocol's C structs and their encoding: little-endian, fields in declaration order,
 * each at a multiple of its size (a nested struct at its largest member's), every struct padded to
 * its own alignment. Fields are byte, short, int or long, fixed-size arrays of them, or nested
 * structs; arrays and nested structs are made with the struct, which fixes their size.
 */
public class CppStruct {

    private static final Map<Class<?>, List<FieldInfo>> layouts = new HashMap<>();

    public static byte[] toBuffer(Object obj) {
        try {
            ByteBuffer out = ByteBuffer.allocate(walk(obj, 0, null, null)).order(ByteOrder.LITTLE_ENDIAN);
            walk(obj, 0, out, null);
            return out.array();
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Returns null when buf is null or too short for the struct. */
    public static <T> T fromBuffer(byte[] buf, Class<T> cls) {
        if (buf == null) return null;
        return readObj(BinaryReader.open(new ByteArrayInputStream(buf), ByteOrder.LITTLE_ENDIAN), cls);
    }

    /** Reads one struct, padding included; returns null at the end of the data. */
    public static <T> T readObj(BinaryInput in, Class<T> cls) {
        try {
            T obj = cls.getDeclaredConstructor().newInstance();
            walk(obj, 0, null, in);
            return obj;
        } catch (IOException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Copies s into dst as a NUL-terminated C string, cut to fit. */
    public static void string2Bytes(byte[] dst, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        Arrays.fill(dst, (byte) 0);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    private static String bytes2String(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    private static synchronized List<FieldInfo> layout(Class<?> cls) {
        List<FieldInfo> fields = layouts.get(cls);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                FieldInfo info = new FieldInfo(f);
                info.setType(TypeLookup.fromField(f));
                f.setAccessible(true);
                fields.add(info);
            }
            layouts.put(cls, fields);
        }
        return fields;
    }

    private static int sizeOf(TypeLookup.TypeKind type) {
        switch (type) {
            case BYTE: return 1;
            case SHORT: return 2;
            case INT: return 4;
            case LONG: return 8;
            default: throw new IllegalArgumentException("no C type for " + type);
        }
    }

    private static int alignOf(Object obj) throws IllegalAccessException {
        int align = 1;
        for (FieldInfo fi : layout(obj.getClass())) {
            align = Math.max(align, fi.getType() == TypeLookup.TypeKind.OBJECT
                    ? alignOf(fi.getField().get(obj)) : sizeOf(fi.getType()));
        }
        return align;
    }

    /** Moves pos up to a multiple of align, reading the padding from in if given. */
    private static int pad(int pos, int align, BinaryInput in) throws IOException {
        int next = (pos + align - 1) / align * align;
        if (in != null) in.readFully(new byte[next - pos]);
        return next;
    }

    /**
     * Lays obj out from offset pos: writes it to out, or reads it from in, or with neither only
     * measures it. Returns the offset after it.
     */
    private static int walk(Object obj, int pos, ByteBuffer out, BinaryInput in) throws IOException, IllegalAccessException {
        for (FieldInfo fi : layout(obj.getClass())) {
            Field f = fi.getField();
            Object v = f.get(obj);
            TypeLookup.TypeKind type = fi.getType();
            if (type == TypeLookup.TypeKind.OBJECT) {
                pos = walk(v, pad(pos, alignOf(v), in), out, in);
                continue;
            }
            int size = sizeOf(type);
            pos = pad(pos, size, in);
            if (f.getType().isArray()) {
                for (int i = 0; i < Array.getLength(v); i++, pos += size) {
                    if (in != null) Array.set(v, i, read(in, type));
                    else if (out != null) write(out, pos, type, Array.get(v, i));
                }
            } else {
                if (in != null) f.set(obj, read(in, type));
                else if (out != null) write(out, pos, type, v);
                pos += size;
            }
        }
        return pad(pos, alignOf(obj), in);
    }

    private static Object read(BinaryInput in, TypeLookup.TypeKind type) throws IOException {
        switch (type) {
            case BYTE: return in.readByte();
            case SHORT: return in.readShort();
            case INT: return in.readInt();
            default: return in.readLong();
        }
    }

    private static void write(ByteBuffer out, int pos, TypeLookup.TypeKind type, Object v) {
        switch (type) {
            case BYTE: out.put(pos, (Byte) v); break;
            case SHORT: out.putShort(pos, (Short) v); break;
            case INT: out.putInt(pos, (Integer) v); break;
            default: out.putLong(pos, (Long) v); break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // The structs
    ////////////////////////////////////////////////////////////////////////////////////

    /** Header of a live or replay frame (24 bytes): timestamp in ms, utctime in s. */
    public static class FrameInfo {
        public short codec_id;
        public byte flags;
        public byte cam_index;
        public byte[] reserve1 = new byte[8];
        public int timestamp;
        public int utctime;
        public byte[] reserve2 = new byte[4];
    }

    /** 2177; devType 2 (panorama) is followed by 256 bytes of sysInfo. */
    public static class SMsgAVIoctrlGetCapacityResp {
        public int odmID;
        public byte devType;
        public byte suportAudioIn;
        public byte suportAudioOut;
        public byte suportPTZ;
        public byte panoramaMode;
        public byte manufacture;
        public byte[] version = new byte[16];

        /** Firmware version as yyyyMMddHHmmss. */
        public String getVersion() {
            return bytes2String(version);
        }
    }

    public static class SMsgAVIoctrlHeartbeatReq {
        public int seqNo;
        public int timeStamp;
    }

    /** 511 start, 767 stop. */
    public static class SMsgAVIoctrlAVStream {
        public int channel;
        public byte streamNo;
        public byte sendAudio;
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public int channel;
        public byte streamNo;
        public byte quality;
    }

    /** 848/849: channel is the session's IOTC channel the app serves talk audio on. */
    public static class SMsgAVIoctrlSpeakerReq {
        public int channel;
        public short avChannel;
    }

    /** month is 1-based. */
    public static class STimeDay {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte second;
    }

    public static class SMsgAVIoctrlListEventReq {
        public int channel;
        public STimeDay stStartTime = new STimeDay();
        public STimeDay stEndTime = new STimeDay();
        public byte event;
    }

    /** Followed by count SAvEvent; endflag 1 marks the last reply. */
    public static class SMsgAVIoctrlListEventResp {
        public int channel;
        public int total;
        public byte index;
        public byte endflag;
        public byte count;
    }

    public static class SAvEvent {
        public STimeDay stBeginTime = new STimeDay();
        public STimeDay stEndTime = new STimeDay();
        public byte event;
    }

    public static class SMsgAVIoctrlPlayRecord {
        public int channel;
        public int command;
        public int Param;
        public STimeDay stTimeDay = new STimeDay();
    }

    public static class SMsgAVIoctrlPlayRecordResp {
        public int command;
        public int result;
    }

    public static class SMsgAVIoctrlPtzCmd {
        public byte channel;
        public byte control;
        public byte speed;
        public byte point;
    }

    public static class SMsgAVIoctrlMDAlarmReq {
        public byte enable;
        public byte level;
        public byte trigAudioOut;
        public byte trigRecord;
        public byte trigMsgPush;
        public byte startHour;
        public byte startMins;
        public byte closeHour;
        public byte closeMins;
    }

    public static class SMsgAVIoctrlAudioDevice {
        public byte enableIn;
        public byte enableOut;
    }

    public static class SMsgAVIoctrlGetEnvironmentResp {
        public int channel;
        public byte TwolightMode;
    }

    public static class SMsgAVIoctrlSetEnvironmentResp {
        public int result;
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public int channel;
    }

    /** mode bit 1 flips horizontally, bit 0 vertically. */
    public static class SMsgAVIoctrlGetVideoModeResp {
        public int channel;
        public byte mode;
    }

    /** nGMTOffset in minutes; the time fields are UTC. */
    public static class SMsgAVIoctrlSetDeviceTimeReq {
        public int nIsSupportSync;
        public int nGMTOffset;
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte second;
    }

    public static class SWifiAp {
        public byte[] ssid = new byte[32];
        public byte signal;

        public String getSsid() {
            return bytes2String(ssid);
        }
    }

    public static class SMsgAVIoctrlSetWifiReq {
        public byte[] ssid = new byte[32];
        public byte[] password = new byte[32];

        public void setSsid(String s) {
            string2Bytes(ssid, s);
        }

        public void setPassword(String s) {
            string2Bytes(password, s);
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public byte[] user = new byte[32];
        public byte[] oldpasswd = new byte[32];
        public byte[] newpasswd = new byte[32];
    }

    public static class SMsgAVIoctrlSetPasswdResp {
        public int result;
    }

    /** Sent with 784 and returned by 787. */
    public static class SMsgAVIoctrlGetRecordReq {
        public int recordType;
        public byte startHour;
        public byte startMins;
        public byte closeHour;
        public byte closeMins;
    }

    public static class SMsgAVIoctrlSetRecordResp {
        public int result;
    }

    /** status 0: no card; sizes in MB. */
    public static class SMsgAVIoctrlGetSDCardResp {
        public int status;
        public int total;
        public int free;
    }

    /** 929 reply and 944 set: the device's time zone as its GMT offset in minutes. */
    public static class SMsgAVIoctrlTimeZone {
        public int nGMTOffset;
    }

    /** 897: result 0 when the SD card was formatted. */
    public static class SMsgAVIoctrlFormatExtStorageResp {
        public int result;
    }
}
