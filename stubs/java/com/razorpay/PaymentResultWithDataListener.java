/*
 * Stand-in for the payment SDK's result listener (Razorpay, a billing service; not served by any
 * registry). Here: the interface MainActivity implements; the stand-in Checkout only ever calls
 * onPaymentError.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
