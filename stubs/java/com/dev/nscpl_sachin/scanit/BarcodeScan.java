/*
 * Stand-in for the camera barcode scanner's BarcodeScan (scanit library, a camera device; not
 * served by any registry). Here: initiateScan registers the calling Activity (when it implements
 * CameraActivity.ScanComplete) to receive the result and starts the stand-in CameraActivity.
 */
package com.dev.nscpl_sachin.scanit;

import android.app.Activity;
import android.content.Intent;

public final class BarcodeScan {

    private BarcodeScan() {
    }

    public static void initiateScan(Activity activity) {
        CameraActivity.setListener(activity instanceof CameraActivity.ScanComplete
                ? (CameraActivity.ScanComplete) activity : null);
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }
}
