package com.vs98.tsapp.utils;

import android.graphics.Bitmap;

/**
 * Turns a panorama camera's capture into the picture that is stored.
 */
public class BitmapUtil {
    /** The centred square holding the fisheye circle; null for a missing picture. */
    public static Bitmap transform(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
