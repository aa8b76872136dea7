/*
 * Stand-in for the app-indexing API of the play-services library (not served by any registry).
 * Here: only the API token that GoogleApiClient.Builder.addApi receives; it does nothing.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {

    public static final Object API = new Object();

    private AppIndex() {
    }
}
