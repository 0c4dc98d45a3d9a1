/*
 * Stand-in for the QR scanner screen (com.zxing.android.CaptureActivity): scanning needs the phone's
 * camera, a device. This screen decodes, with zxing core, the QR code in a picture that stands in for
 * the camera's view: the file named by the system property "tsapp.capture.image". It returns the
 * text as the extra "codedContent" with RESULT_OK, or RESULT_CANCELED when the picture holds none.
 */
package com.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {
    public static final String IMAGE_PROPERTY = "tsapp.capture.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap view = path == null ? null : BitmapFactory.decodeFile(path);
        if (view != null) {
            int[] pixels = new int[view.getWidth() * view.getHeight()];
            view.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(view.getWidth(), view.getHeight(), pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
