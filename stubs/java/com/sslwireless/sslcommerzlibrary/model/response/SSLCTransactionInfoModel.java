/*
 * Stand-in for the SSLCommerz payment SDK's transaction info (a billing service; not served by
 * any registry). Here: the getters MainActivity reads on success. The stand-in never reports a
 * success, so no instance is ever made.
 */
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCTransactionInfoModel {

    private String sessionkey;
    private String tranDate;
    private String tranId;
    private String valId;
    private String amount;
    private String storeAmount;
    private String bankTranId;
    private String cardType;
    private String cardNo;
    private String cardIssuer;
    private String cardBrand;
    private String currencyType;
    private String validatedOn;
    private String gwVersion;

    private SSLCTransactionInfoModel() {
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public String getTranDate() {
        return tranDate;
    }

    public String getTranId() {
        return tranId;
    }

    public String getValId() {
        return valId;
    }

    public String getAmount() {
        return amount;
    }

    public String getStoreAmount() {
        return storeAmount;
    }

    public String getBankTranId() {
        return bankTranId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getValidatedOn() {
        return validatedOn;
    }

    public String getGwVersion() {
        return gwVersion;
    }
}
