/*
 * Stand-in for the play-services GoogleApiClient (not served by any registry).
 * Here: a no-op client. The Builder accepts the APIs it is given and build() returns a client
 * that connects to nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
