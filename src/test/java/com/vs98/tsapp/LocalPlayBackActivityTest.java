/*
 * Records a four-second file with AVPlaySDK the way live view records, opens LocalPlayBackActivity
 * on it through a "GLdata" extra, and drives its play, volume and seek controls, reading the
 * player's times through the handle held by the GL view's renderer. The single test also checks
 * that the progress timer still runs after a pause and resume, and that a seek after the end keeps
 * the same player handle.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.bean.VideoImageBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayBackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AVPlaySDK sdk = AVPlaySDK.getInstance();

    /** A 4 s record file, recorded from a live player as live view records one. */
    private String record() {
        // Written into the TemporaryFolder, which JUnit removes after the test.
        String path = new File(tmp.getRoot(), "rec.mp4").getPath();
        // A realtime-stream player is created, started with an empty size callback and given H264
        // video before recording starts on it.
        long live = sdk.PlayerCreate();
        sdk.PlayerSetPlayMode(live, AVPlaySDK.QF_PM_REALTIME_STREAM);
        sdk.PlayerPlayJ(live, (width, height) -> { });
        sdk.PlayerVideoInit(live, AVPlaySDK.QF_CODEC_H264, 0);
        assertEquals(0, sdk.PlayerStartRecord(live, path));
        byte[] frame = new byte[64];
        // One 64-byte frame every 40 ms from 0 to 4000 ms inclusive, 101 frames; each whole second
        // (0, 1000, ... 4000) is an I-frame and the rest B-frames, so the file spans 4 s, which
        // PlayerGetTotalTime reports as 4.
        for (int ms = 0; ms <= 4000; ms += 40)
            sdk.PlayerInputData(live, frame, frame.length, ms, ms % 1000 == 0 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME);
        assertEquals(0, sdk.PlayerStopRecord(live));
        sdk.PlayerDestroyJ(live);
        return path;
    }

    @Test
    public void playsARecordedFile() throws Exception {
        Intent intent = new Intent().putExtra("GLdata", new VideoImageBean(1, "", false, -1, record(), 0));
        ActivityController<LocalPlayBackActivity> controller = Robolectric.buildActivity(LocalPlayBackActivity.class, intent).setup();
        LocalPlayBackActivity activity = controller.get();
        View play = activity.findViewById(R.id.btn_playback);
        View volume = activity.findViewById(R.id.btn_volume);
        SeekBar seekBar = activity.findViewById(R.id.seekBar_play);
        GL2JNIViewGesture glView = activity.findViewById(R.id.playback_GLView);
        // The player handle opened for the file; times are read from it, and the last check
        // compares it with the renderer's handle after the reopen.
        long h = glView.renderer.playerPort;
        assertTrue(play.isSelected());
        assertEquals(4, sdk.PlayerGetTotalTime(h));

        volume.performClick();
        assertTrue(volume.isSelected());
        play.performClick();
        assertFalse(play.isSelected());
        seekBar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand as a
        // finger release would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(3, sdk.PlayerGetCurrentTime(h));

        // Away and back: the progress timer runs again, so the end is still seen.
        controller.pause().resume();
        play.performClick();
        assertTrue(play.isSelected());
        // Real time passes so the resumed player reaches the end of the file; idling the looper a
        // second then runs the progress timer, which sees the end.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(play.isSelected());
        assertEquals(100, seekBar.getProgress());
        assertEquals("00:00:04/00:00:04", ((TextView) activity.findViewById(R.id.time_status)).getText().toString());

        // Seeking after the end reopens the file paused; the ended player is destroyed, its slot reused.
        seekBar.setProgress(25);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(h, glView.renderer.playerPort);
        assertEquals(2, sdk.PlayerGetCurrentTime(h));
        assertFalse(play.isSelected());
        // The activity is taken through pause, stop and destroy so it ends within the test.
        controller.pause().stop().destroy();
    }
}
