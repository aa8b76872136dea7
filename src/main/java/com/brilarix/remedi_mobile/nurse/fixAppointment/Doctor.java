/*
 * Holds one doctor's details as plain text fields. A caller creates it with the no-argument
 * constructor, fills it through the setters and reads it back through the getters. No value is
 * checked, trimmed or converted, so each getter returns exactly what was set, or null for a field
 * never set.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

/**
 * A doctor offered for an appointment, or the doctor of a consultation report.
 */
public class Doctor {
    /**
     * The fields are package-private, so classes in this package can also read and write them
     * directly without going through the accessors.
     */
    String did;
    String slotId;
    String doctorName;
    String doctorImage;
    String doctorSign;
    String qualification;
    String specialization;
    String gender;
    String loginStatus;
    String organization;
    /**
     * Kept as text, not as a number, so any arithmetic on a fee needs the caller to parse it
     * first.
     */
    String fee;
    /**
     * title1 and title3 have getters but no setters, so only direct field access from this package
     * can give them a value; otherwise they stay null.
     */
    String title1;
    String title3;

    public Doctor() {
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDoctorSign() {
        return doctorSign;
    }

    public void setDoctorSign(String doctorSign) {
        this.doctorSign = doctorSign;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle3() {
        return title3;
    }
}
