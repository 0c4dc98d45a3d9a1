/*
 * Opens MediaPreActivity on a JPEG written to a temporary file. It checks that the GL view shows
 * the picture in the mode given by the "type" extra and that the type button stays visible. It
 * then turns the activity to landscape and checks that the view fills the width. The picture is
 * read back by reflection from the renderer's private mBitmap field, and one ActivityController
 * drives the activity through its whole lifecycle.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.PlaySDK.GL2JNIViewGesture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MediaPreActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheStoredPictureInItsPanoramaModeAndTurns() throws Exception {
        File file = tmp.newFile("pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 picture, so a width of 64 read back below ties the renderer's bitmap to
            // this file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreActivity.class)
                .putExtra("path", file.getPath()).putExtra("type", 0);
        ActivityController<MediaPreActivity> controller = Robolectric.buildActivity(MediaPreActivity.class, intent).setup();
        MediaPreActivity activity = controller.get();

        GL2JNIViewGesture glView = (GL2JNIViewGesture) activity.findViewById(R.id.media_GLView);
        assertEquals(0, glView.renderer.getGlType());
        Field bitmap = GL2JNIView.GL2Renderer.class.getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        assertEquals(64, ((Bitmap) bitmap.get(glView.renderer)).getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Glview_type_btn).getVisibility());

        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The qualifiers switch resource lookup to landscape before configurationChange hands the
        // activity the new orientation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(land);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, glView.getLayoutParams().width);
        controller.pause().stop().destroy();
    }
}
