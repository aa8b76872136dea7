/*
 * Holds a nurse's account and profile values in memory as plain text, with one getter and one
 * setter per field and no other logic. Setters store exactly what they are given. Nothing here
 * parses, validates or ties one field to another, so any format rules live with the code that
 * fills or reads the object.
 */
package com.brilarix.remedi_mobile.nurse.common;

/**
 * A nurse's profile as stored by MyDatabase (insertNurse, queryNurseDetails). Every field is a
 * String and stays null until its setter is called.
 */
public class NurseDetails {
    /**
     * All twenty-two fields are independent and none is final, so the object can be filled in any
     * order and changed later by any holder of the reference.
     */
    private String nurseId, userName, password, honorific, name, gender, dob, mobile, email, country, state, district, block, village, profile, serverprofile, dateformat, phonelength, domain, domainId, logintime, createdBy;

    public String getNurseId() {
        return nurseId;
    }

    public void setNurseId(String nurseId) {
        this.nurseId = nurseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHonorific() {
        return honorific;
    }

    public void setHonorific(String honorific) {
        this.honorific = honorific;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    /**
     * Kept as text and never parsed here, so the format is whatever the caller passes, and an
     * invalid date is accepted.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getServerprofile() {
        return serverprofile;
    }

    public void setServerprofile(String serverprofile) {
        this.serverprofile = serverprofile;
    }

    public String getDateformat() {
        return dateformat;
    }

    /**
     * Only stored; nothing in this class applies this format to dob or logintime.
     */
    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public String getPhonelength() {
        return phonelength;
    }

    /**
     * A String even though it names a length, so readers must parse it and handle null or
     * non-numeric text themselves.
     */
    public void setPhonelength(String phonelength) {
        this.phonelength = phonelength;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainId() {
        return domainId;
    }

    /**
     * Not checked against domain, so the two can disagree if they are set separately.
     */
    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getLogintime() {
        return logintime;
    }

    /**
     * Stored as text like dob, with no parsing or timestamp conversion.
     */
    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
