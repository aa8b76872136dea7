/*
 * Stand-in for the code-scanner library's CodeScanner (camera scanner; not served by any
 * registry). Here: no camera. It keeps the DecodeCallback; decode(String) plays the part of the
 * camera and hands that text to the callback as a zxing Result (QR_CODE). startPreview and
 * releaseResources open and close nothing.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CodeScanner {

    private DecodeCallback decodeCallback;

    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
    }

    public void releaseResources() {
    }

    /** Stand-in's own entry: the text a camera would have decoded. */
    public void decode(String text) {
        DecodeCallback callback = decodeCallback;
        if (callback != null) {
            callback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        }
    }
}
