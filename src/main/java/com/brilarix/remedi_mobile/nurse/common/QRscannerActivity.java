/*
 * Plain helper class rather than an Activity subclass. Static methods turn text into a 400 by 400
 * black-and-white QR bitmap, and scanQR launches the scan intent from a caller that must itself be
 * an Activity.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Generates QR code bitmaps and starts an external QR scanner.
 * The scan result is delivered to the hosting Activity.
 */
public class QRscannerActivity {

    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final int WIDTH = 400;
    public static final int HEIGHT = 400;



    /**
     * Returns null if encoding fails, either through a WriterException or through encodeAsBitmap's
     * own null for a rejected argument, so callers must check.
     */
    public static Bitmap generateQR(String text) {

        Bitmap bitmap = null;
        try {
            bitmap = encodeAsBitmap(text);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    public void scanQR(Context context) {

        // The cast requires context to be an Activity, otherwise it throws ClassCastException.
        // Request code 0 tags the result, and if no installed app handles the action, Android
        // throws ActivityNotFoundException.
        Intent i=new Intent(ACTION_SCAN);
        i.putExtra("SCAN_MODE", "QR_CODE_MODE");

        ((Activity)context).startActivityForResult(i, 0);

    }

    public static Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are filled row-major at index y*w+x; in a 400-wide matrix, the module at x=3, y=2
        // lands at 803. Set modules become opaque black and the rest opaque white.
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride w matches the row-major layout built above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }


}
