/*
 * Stand-in for the crash-reporting library's FirebaseCrash (not served by any registry).
 * Here: log(String) writes the breadcrumb to android.util.Log; nothing is sent anywhere.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
