/*
 * Holds one consultation as eleven String fields that callers fill through setters after the
 * no-argument constructor and read back through getters. Nothing is checked, converted or
 * defaulted, so any field never set reads as null.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

/**
 * One consultation row as it is uploaded: patient, nurse, doctor, slot and the consultation's state.
 * localConsul tells whether the consultation was held locally.
 */
public class ConsultationDetail {
    /**
     * Ids are kept as text, so any id form fits the same field with no parsing.
     */
    String consulId;
    String patId;
    String nurseId;
    String doctorId;
    String slotId;
    String apptId;
    /**
     * The creation time is stored as given; no date format is parsed or enforced here.
     */
    String createdAt;
    /**
     * The state is plain text that nothing in this class compares, so whatever code is set here is
     * passed on as is.
     */
    String status;
    String domain;
    String localConsul;
    String reviewBY;

    /**
     * Leaves every field null until its setter runs.
     */
    public ConsultationDetail() {
    }

    public String getConsulId() {
        return consulId;
    }

    public void setConsulId(String consulId) {
        this.consulId = consulId;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getNurseId() {
        return nurseId;
    }

    public void setNurseId(String nurseId) {
        this.nurseId = nurseId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getApptId() {
        return apptId;
    }

    public void setApptId(String apptId) {
        this.apptId = apptId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLocalConsul() {
        return localConsul;
    }

    public void setLocalConsul(String localConsul) {
        this.localConsul = localConsul;
    }

    public String getReviewBY() {
        return reviewBY;
    }

    public void setReviewBY(String reviewBY) {
        this.reviewBY = reviewBY;
    }
}
