/*
 * Static helpers: two notification status values, hiding the soft keyboard and debug logging.
 */
package com.brilarix.remedi_mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Constants {

    public static int NOTIFICATION_STATUS_ACTIVE = 0;
    public static int NOTIFICATION_STATUS_INACTIVE = 1;

    public static void hideKeyboard(Activity context) {

        InputMethodManager mgr;
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        // With nothing focused, a throwaway View supplies a window token so the hide call still
        // gets a non-null view.
        if (view == null) {
            view = new View(context);
        }
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // =================
    // print statements
    // =================

    public static void printLogs(String TAG, String log) {
        // All logs go through here at debug level under the caller's tag.
        Log.d(TAG, log);
    }
}
