/*
 * Stand-in for the SSLCommerz payment SDK's initializer (a billing service; not served by any
 * registry). Here: it takes the values MainActivity passes and keeps none; the stand-in never
 * charges.
 */
package com.sslwireless.sslcommerzlibrary.model.initializer;

public class SSLCommerzInitialization {

    public SSLCommerzInitialization(String storeId, String storePassword, double amount, String currency,
                                    String transactionId, String productCategory, String sdkType) {
    }

    public SSLCommerzInitialization addMultiCardName(String multiCardName) {
        return this;
    }

    public SSLCommerzInitialization addIpnUrl(String ipnUrl) {
        return this;
    }
}
