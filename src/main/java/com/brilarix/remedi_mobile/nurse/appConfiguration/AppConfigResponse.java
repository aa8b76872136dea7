/*
 * Plain holder for the strings of an app configuration reply, covering payment details, logo
 * references, domain and hospital identity and the payment gateway type. The constructor sets all
 * eight at once, and each has a getter and a setter with no checks, so any value, null included,
 * is stored as given.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

public class AppConfigResponse {

	/**
	 * Fields are package-private, so code in this package can read or write them without going
	 * through the setters.
	 */
	String paymentUpiId;
	String paymentMobileNumber;
	String splashLogo;
	String loginLogo;
	String domainName;
	String hospitalName;
	String domainId;
	String paymentGWType;

	/**
	 * All arguments are Strings passed by position, so swapping two still compiles; keep the order
	 * paymentUpiId, paymentMobileNumber, splashLogo, loginLogo, domainName, hospitalName,
	 * domainId, paymentGWType.
	 */
	public AppConfigResponse(String paymentUpiId, String paymentMobileNumber, String splashLogo, String loginLogo, String domainName, String hospitalName, String domainId, String paymentGWType) {
		this.paymentUpiId = paymentUpiId;
		this.paymentMobileNumber = paymentMobileNumber;
		this.splashLogo = splashLogo;
		this.loginLogo = loginLogo;
		this.domainName = domainName;
		this.hospitalName = hospitalName;
		this.domainId = domainId;
		this.paymentGWType = paymentGWType;
	}

	public String getPaymentUpiId() {
		return paymentUpiId;
	}

	public void setPaymentUpiId(String paymentUpiId) {
		this.paymentUpiId = paymentUpiId;
	}

	public String getPaymentMobileNumber() {
		return paymentMobileNumber;
	}

	public void setPaymentMobileNumber(String paymentMobileNumber) {
		this.paymentMobileNumber = paymentMobileNumber;
	}

	public String getSplashLogo() {
		return splashLogo;
	}

	public void setSplashLogo(String splashLogo) {
		this.splashLogo = splashLogo;
	}

	public String getLoginLogo() {
		return loginLogo;
	}

	public void setLoginLogo(String loginLogo) {
		this.loginLogo = loginLogo;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getPaymentGWType() {
		return paymentGWType;
	}

	public void setPaymentGWType(String paymentGWType) {
		this.paymentGWType = paymentGWType;
	}

	@Override
	public String
	toString() {
		// Renders values as name='value' pairs inside braces; a null field prints as 'null'.
		return "AppConfigResponse{" +
				"paymentUpiId='" + paymentUpiId + '\'' +
				", paymentMobileNumber='" + paymentMobileNumber + '\'' +
				", splashLogo='" + splashLogo + '\'' +
				", loginLogo='" + loginLogo + '\'' +
				", domainName='" + domainName + '\'' +
				", hospitalName='" + hospitalName + '\'' +
				", domainId='" + domainId + '\'' +
				'}';
	}
}
