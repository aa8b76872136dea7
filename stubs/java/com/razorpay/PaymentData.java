/*
 * Stand-in for the payment SDK's PaymentData (Razorpay, a billing service; not served by any
 * registry). Here: a holder of the JSON the stand-in Checkout reports with its failure.
 */
package com.razorpay;

import org.json.JSONObject;

public class PaymentData {

    private final JSONObject data;

    PaymentData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
