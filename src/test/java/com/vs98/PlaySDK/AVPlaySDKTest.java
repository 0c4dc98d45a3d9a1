/*
 * Drives the shared AVPlaySDK player through live feeding, recording and playing back a file,
 * snapshot capture, and microphone capture, checking return codes and callback results. Each
 * player is created, given a mode and a frame callback, and then fed frames. The callback writes
 * into the size array, which the tests read back.
 */
package com.vs98.PlaySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AVPlaySDKTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test makes its own player handle from this instance and destroys it at the end.
     */
    private final AVPlaySDK sdk = AVPlaySDK.getInstance();
    /**
     * Width and height from the latest frame callback. Both start at zero.
     */
    private final int[] size = new int[2];

    /** A live player as MainYuvShowUI starts one; the frame callback stores the reported size. */
    private long startLive() {
        long h = sdk.PlayerCreate();
        assertNotEquals(0, h);
        // Realtime stream mode, then the frame callback, then H.264 video init, all done before
        // any frame is fed.
        sdk.PlayerSetPlayMode(h, AVPlaySDK.QF_PM_REALTIME_STREAM);
        sdk.PlayerPlayJ(h, new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int width, int height) {
                size[0] = width;
                size[1] = height;
            }
        });
        sdk.PlayerVideoInit(h, AVPlaySDK.QF_CODEC_H264, 0);
        return h;
    }

    private void feed(long h, int ms, int type) {
        byte[] frame = new byte[64];
        // Each fed frame is a fixed 64-byte buffer. ms is its timestamp and type is the frame
        // kind, and every input must return 0.
        assertEquals(0, sdk.PlayerInputData(h, frame, frame.length, ms, type));
    }

    @Test
    public void fedFramesReportThePictureSize() {
        long h = startLive();
        // An audio frame alone must leave the picture size unreported.
        feed(h, 0, AVPlaySDK.QF_FT_AUDIO);
        assertEquals(0, size[0]);
        feed(h, 40, AVPlaySDK.QF_FT_IFRAME);
        assertEquals(1280, size[0]);
        assertEquals(720, size[1]);
        sdk.PlayerStopJ(h);
        sdk.PlayerDestroyJ(h);
    }

    @Test
    public void recordedStreamPlaysBackByItsTimestamps() throws Exception {
        String path = new File(tmp.getRoot(), "rec.mp4").getPath();
        long live = startLive();
        assertEquals(0, sdk.PlayerStartRecord(live, path));
        // Steps of 40 ms from 0 to 2000 feed 51 frames: I-frames at 0, 1000 and 2000, and B-frames
        // in between.
        for (int ms = 0; ms <= 2000; ms += 40)
            feed(live, ms, ms % 1000 == 0 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME);
        assertEquals(0, sdk.PlayerStopRecord(live));
        sdk.PlayerDestroyJ(live);

        // Cleared so that the width checked below must come from playing the recorded file, not
        // from the live player.
        size[0] = 0;
        long h = sdk.PlayerCreate();
        assertEquals(0, sdk.PlayerOpenFile(h, path));
        sdk.PlayerPlayJ(h, new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int width, int height) {
                size[0] = width;
            }
        });
        assertEquals(1280, size[0]);
        // Total and current time are counted in seconds, so timestamps from 0 to 2000 ms give 2.
        assertEquals(2, sdk.PlayerGetTotalTime(h));
        assertEquals(0, sdk.PlayerSetPlayState(h, AVPlaySDK.QFPS_Pause));
        // Seeking while paused moves the position to 1 second without ending playback.
        assertEquals(0, sdk.PlayerSeekTime(h, 1));
        assertEquals(1, sdk.PlayerGetCurrentTime(h));
        assertEquals(0, sdk.PlayerIsOver(h));
        assertEquals(0, sdk.PlayerSetPlayState(h, AVPlaySDK.QFPS_Playing));
        long deadline = System.currentTimeMillis() + 3000;
        // Polls every 50 ms for up to 3 seconds, giving the player time to play out the last
        // second.
        while (sdk.PlayerIsOver(h) == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(1, sdk.PlayerIsOver(h));
        assertEquals(2, sdk.PlayerGetCurrentTime(h));
        sdk.PlayerDestroyJ(h);
    }

    @Test
    public void captureWritesAnImage() {
        long h = startLive();
        feed(h, 0, AVPlaySDK.QF_FT_IFRAME);
        String path = new File(tmp.getRoot(), "snap.jpg").getPath();
        assertEquals(0, sdk.PlayerCaptureIamge(h, path));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() > 0);
        sdk.PlayerDestroyJ(h);
    }

    @Test
    public void audioCaptureDeliversBuffersUntilStopped() throws Exception {
        final AtomicInteger buffers = new AtomicInteger();
        final CountDownLatch three = new CountDownLatch(3);
        assertEquals(0, sdk.AudioCaptureStartJ(AVPlaySDK.QF_CODEC_G711A, new AVPlaySDK.CBOnAudioCapture() {
            @Override
            public void onData(byte[] buffer, int length) {
                // Only non-empty buffers that are exactly filled are counted, but every callback
                // counts the latch down.
                if (length > 0 && buffer.length == length)
                    buffers.incrementAndGet();
                three.countDown();
            }
        }));
        assertTrue(three.await(2, TimeUnit.SECONDS));
        sdk.AudioCaptureStop();
        int stopped = buffers.get();
        assertTrue(stopped >= 3);
        // After the stop, no more buffers may arrive within 150 ms, so the count must stay where
        // it was.
        Thread.sleep(150);
        assertEquals(stopped, buffers.get());
    }
}
