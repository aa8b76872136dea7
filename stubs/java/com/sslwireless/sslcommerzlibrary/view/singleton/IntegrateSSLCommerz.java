/*
 * Stand-in for the SSLCommerz payment SDK's entry point (a billing service; not served by any
 * registry). Here: nothing is ever paid. buildApiCall reports a cancelled transaction to the
 * listener's transactionFail (posted to the main thread, after the call returns); it never
 * reports a success.
 */
package com.sslwireless.sslcommerzlibrary.view.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

public class IntegrateSSLCommerz {

    private IntegrateSSLCommerz() {
    }

    public static IntegrateSSLCommerz getInstance(Context context) {
        return new IntegrateSSLCommerz();
    }

    public IntegrateSSLCommerz addSSLCommerzInitialization(SSLCommerzInitialization initialization) {
        return this;
    }

    public void buildApiCall(final SSLCTransactionResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.transactionFail("Transaction cancelled");
            }
        });
    }
}
