/*
 * Stand-in for the SSLCommerz payment SDK's response listener (a billing service; not served by
 * any registry). Here: the interface MainActivity implements; the stand-in only ever calls
 * transactionFail.
 */
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;

public interface SSLCTransactionResponseListener {

    void transactionSuccess(SSLCTransactionInfoModel model);

    void transactionFail(String error);

    void merchantValidationError(String error);
}
