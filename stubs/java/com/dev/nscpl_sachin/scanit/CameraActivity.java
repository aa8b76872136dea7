/*
 * Stand-in for the camera barcode scanner's CameraActivity (scanit library, a camera device; not
 * served by any registry). Here: no camera. The Activity reads the text it was started with
 * (extra EXTRA_TEXT), hands it to the ScanComplete caller that BarcodeScan.initiateScan
 * registered, and finishes. Started without that extra it hands back nothing (as if cancelled).
 * The manifest must declare it.
 */
package com.dev.nscpl_sachin.scanit;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class CameraActivity extends Activity {

    /** The scanned text this stand-in hands back. */
    public static final String EXTRA_TEXT = "com.dev.nscpl_sachin.scanit.TEXT";

    public interface ScanComplete {
        void onScanComplete(String result);
    }

    private static WeakReference<ScanComplete> listener;

    static synchronized void setListener(ScanComplete scanComplete) {
        listener = scanComplete == null ? null : new WeakReference<>(scanComplete);
    }

    private static synchronized ScanComplete takeListener() {
        ScanComplete scanComplete = listener == null ? null : listener.get();
        listener = null;
        return scanComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        ScanComplete scanComplete = takeListener();
        finish();
        if (text != null && scanComplete != null) {
            scanComplete.onScanComplete(text);
        }
    }
}
