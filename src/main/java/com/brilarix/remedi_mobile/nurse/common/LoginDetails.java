/*
 * Plain holder for one stored login record: each field has a getter and setter that store and
 * return the value unchanged. The one exception is setDomainId, which also writes the new value to
 * the debug log.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.util.Log;

public class LoginDetails {
    /**
     * All thirteen fields are Strings, including the counts, the enabled flag and the time offset,
     * so any numeric or boolean meaning is left to callers. Each field stays null until its setter
     * runs.
     */
    private String isupdated, username, usertype, password, sessionId, loginCount, invalidCount, lastLogin, currentconsultation,domainId,isEnabled,macAddress,timeOffset;

    public String getIsupdated() {
        return isupdated;
    }

    public void setIsupdated(String isupdated) {
        this.isupdated = isupdated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(String loginCount) {
        this.loginCount = loginCount;
    }

    public String getInvalidCount() {
        return invalidCount;
    }

    public void setInvalidCount(String invalidCount) {
        this.invalidCount = invalidCount;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getCurrentconsultation() {
        return currentconsultation;
    }

    public void setCurrentconsultation(String currentconsultation) {
        this.currentconsultation = currentconsultation;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
        // Logged under the tag "TAG" on every call, null values included.
        Log.d("TAG","domain ID"+domainId);
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
