/*
 * Stand-in for FirebaseApp (not served by any registry).
 * Here: initializeApp(Context) only keeps the application context, which the stand-in
 * FirebaseInstanceId uses to store its installation id. No service is contacted.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    /** The app set up by initializeApp, or null before it ran (used by the stand-in FirebaseInstanceId). */
    public static synchronized FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
