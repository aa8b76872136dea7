/*
 * Carries one patient's identity, demographic, location and biometric values as plain text, with a
 * getter and a setter per field. Setters store the given value unchanged, and nothing validates or
 * links fields. A Patient can therefore be partly filled, and any field may still be null when it
 * is read.
 */
package com.brilarix.remedi_mobile.nurse.common;

/**
 * One patient row. localid is this device's key for the patient, pid the server's patient id and
 * did the domain-wise id. primary_localid and primary_nurse name the device-local id and the user
 * that registered the patient. pimage is the path of the profile picture. Every field is a String
 * and stays null until its setter is called.
 */
public class Patient {
    /**
     * Twenty-nine independent String fields, none final. Numeric values such as age, height and
     * weight are text too, so callers convert them and must cope with null or empty values.
     */
    private String localid, pid, did, fname, lname, age, dob, gender, marystat, height, weight, mobile, email, address, country, state, district, block, village, uid, fingerPrintTemplate, pimage, domain, createdAt, createdBy, username, primary_localid, primary_nurse, imagetype;

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFname() {
        return fname;
    }

    /**
     * First and last names are kept apart, so any display name has to join them, and either part
     * may be null or empty.
     */
    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getAge() {
        return age;
    }

    /**
     * Age and dob are set separately and never reconciled here, so they can disagree. A caller
     * that needs one derived from the other must derive it itself.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarystat() {
        return marystat;
    }

    public void setMarystat(String marystat) {
        this.marystat = marystat;
    }

    public String getHeight() {
        return height;
    }

    /**
     * No unit is recorded with height or weight; the stored text is all that is kept.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFingerPrintTemplate() {
        return fingerPrintTemplate;
    }

    /**
     * The template is held as a single String, so a binary template must be encoded to text before
     * it is set.
     */
    public void setFingerPrintTemplate(String fingerPrintTemplate) {
        this.fingerPrintTemplate = fingerPrintTemplate;
    }

    public String getPimage() {
        return pimage;
    }

    /**
     * Stores the path only; no file is read or checked here, so the path may point to a missing
     * file.
     */
    public void setPimage(String pimage) {
        this.pimage = pimage;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Text like dob, with no format enforced by this class.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPrimary_localid() {
        return primary_localid;
    }

    /**
     * Independent of localid; setting one does not update the other.
     */
    public void setPrimary_localid(String primary_localid) {
        this.primary_localid = primary_localid;
    }

    public String getPrimary_nurse() {
        return primary_nurse;
    }

    /**
     * Like primary_localid, not kept in step with createdBy or username.
     */
    public void setPrimary_nurse(String primary_nurse) {
        this.primary_nurse = primary_nurse;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }
}
