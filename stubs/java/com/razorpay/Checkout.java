/*
 * Stand-in for the payment SDK's Checkout (Razorpay, a billing service; not served by any
 * registry). Here: nothing is ever paid. open() reports a cancelled payment to the calling
 * Activity's onPaymentError (posted to the main thread, after open returns); it never reports a
 * success. preload, setImage and setKeyID keep nothing.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    private static final int PAYMENT_CANCELLED = 0;

    public Checkout() {
    }

    public static void preload(Context context) {
    }

    public void setImage(int drawableRes) {
    }

    public void setKeyID(String keyId) {
    }

    public void open(final Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) {
            return;
        }
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(PAYMENT_CANCELLED, "Payment cancelled", new PaymentData(new JSONObject()));
            }
        });
    }
}
