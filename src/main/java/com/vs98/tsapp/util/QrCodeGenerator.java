/*
 * Encodes content with ZXing, copies its modules into a pixel array, optionally stamps a logo
 * centred on top, and saves the image as a JPEG. Empty content, encoding errors and file errors
 * return false, as does a compress call that reports failure.
 */
package com.vs98.tsapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class QrCodeGenerator {
    /**
     * Encodes content as a width x height QR code, with an optional logo in its middle, and writes
     * it as a JPEG to filePath. margin is the quiet zone in modules. False when nothing was written.
     */
    public static boolean generate(String content, int width, int height, Bitmap logo, String filePath, int margin) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text, such as a Wi-Fi name, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major: on a 100-wide image, x = 3, y = 2 is index 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // A bitmap made from an int array is immutable, so the logo is drawn on a mutable
                // copy.
                Bitmap withLogo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The logo is centred at its own size: a 60 px logo on a 300 px code starts at
                // 120.
                new Canvas(withLogo).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
                bitmap = withLogo;
            }
            // try-with-resources closes the file even when compress throws.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
