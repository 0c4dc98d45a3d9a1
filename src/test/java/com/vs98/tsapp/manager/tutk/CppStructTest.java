/*
 * Checks CppStruct's byte mapping of the camera structs: the offsets, little-endian order and
 * padding that toBuffer produces, round trips through fromBuffer, and how readObj and fromBuffer
 * treat input shorter than a struct.
 */
package com.vs98.tsapp.manager.tutk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vs98.reflect.BinaryInput;
import com.vs98.reflect.BinaryReader;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CppStructTest {

    @Test
    public void layoutIsLittleEndianWithNaturalAlignment() {
        CppStruct.FrameInfo info = new CppStruct.FrameInfo();
        info.codec_id = 78;
        info.flags = 1;
        info.timestamp = 0x01020304;
        info.utctime = 5;
        byte[] b = CppStruct.toBuffer(info);
        // 24 bytes: codec_id as a little-endian short at 0, flags at 2, the int timestamp at 12
        // stored low byte first as 4,3,2,1, and utctime after it at 16.
        assertEquals(24, b.length);
        assertArrayEquals(new byte[]{78, 0, 1, 0}, Arrays.copyOf(b, 4));
        assertArrayEquals(new byte[]{4, 3, 2, 1, 5}, Arrays.copyOfRange(b, 12, 17));

        // Nested STimeDay (7 bytes, aligned on its short) starts at 4 and 12; the struct pads to 24.
        CppStruct.SMsgAVIoctrlListEventReq req = new CppStruct.SMsgAVIoctrlListEventReq();
        req.stEndTime.year = 2030;
        req.stEndTime.second = 59;
        req.event = 1;
        b = CppStruct.toBuffer(req);
        assertEquals(24, b.length);
        // 2030 is 0x07EE, so b[12] is -18 as a signed byte and & 255 makes it 238; adding 7 << 8 =
        // 1792 gives 2030.
        assertEquals(2030, (b[12] & 255) | b[13] << 8);
        assertEquals(59, b[18]);
        assertEquals(1, b[20]);
        assertEquals(18, CppStruct.toBuffer(new CppStruct.SAvEvent()).length);
    }

    @Test
    public void roundTripKeepsNestedStructsAndArrays() {
        CppStruct.SMsgAVIoctrlPlayRecord rec = new CppStruct.SMsgAVIoctrlPlayRecord();
        rec.command = 6;
        rec.Param = -1;
        rec.stTimeDay.year = 2024;
        rec.stTimeDay.minute = 5;
        CppStruct.SMsgAVIoctrlPlayRecord back = CppStruct.fromBuffer(CppStruct.toBuffer(rec), CppStruct.SMsgAVIoctrlPlayRecord.class);
        assertEquals(6, back.command);
        assertEquals(-1, back.Param);
        assertEquals(2024, back.stTimeDay.year);
        assertEquals(5, back.stTimeDay.minute);

        CppStruct.SMsgAVIoctrlSetWifiReq wifi = new CppStruct.SMsgAVIoctrlSetWifiReq();
        wifi.setSsid("a-network-name-longer-than-32-bytes");
        // Parsing a SetWifiReq buffer as SWifiAp relies on the ssid having the same offset and
        // size in both structs.
        CppStruct.SWifiAp ap = CppStruct.fromBuffer(CppStruct.toBuffer(wifi), CppStruct.SWifiAp.class);
        assertEquals("a-network-name-longer-than-32-b", ap.getSsid()); // cut to 31 bytes and its NUL
    }

    @Test
    public void readingStopsAtTheStructAndGivesNullAtTheEndOfData() throws IOException {
        byte[] data = new byte[28 + 3];
        data[0] = 6; // odmID
        data[28] = 42; // what follows the struct
        BinaryInput in = BinaryReader.open(new ByteArrayInputStream(data), ByteOrder.LITTLE_ENDIAN);
        // The 28-byte struct is read from a 31-byte stream, leaving exactly 3 bytes, the first of
        // them 42, for later reads.
        assertEquals(6, CppStruct.readObj(in, CppStruct.SMsgAVIoctrlGetCapacityResp.class).odmID);
        assertEquals(42, in.readByte());
        assertNull(CppStruct.readObj(in, CppStruct.SMsgAVIoctrlPlayRecordResp.class)); // 2 bytes left of 8
        // 23 bytes are one short of FrameInfo's 24, so the result is null rather than a partly
        // filled struct.
        assertNull(CppStruct.fromBuffer(new byte[23], CppStruct.FrameInfo.class));
    }
}
