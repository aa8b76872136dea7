/*
 * Stand-in for FirebaseInstanceId (not served by any registry).
 * Here: getInstance().getId() gives a stable id per installation: a random UUID created on first
 * use and saved in the app's SharedPreferences (context from FirebaseApp.initializeApp). Without
 * that context the id lives only in a static for the life of the process.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFS = "stand_in_instance_id";
    private static final String KEY_ID = "id";

    private static FirebaseInstanceId instance;

    private String id;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getId() {
        if (id != null) {
            return id;
        }
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            id = UUID.randomUUID().toString();
            return id;
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
