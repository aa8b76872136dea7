/*
 * Plain holder of five text fields with a no-argument constructor and a getter and setter for
 * each; nothing is validated, converted or defaulted, so a getter returns exactly what the last
 * setter stored.
 */
package com.brilarix.remedi_mobile.nurse.consultation.diagnosis;

/**
 * One diagnosis of a consultation as the server sync stores it.
 */
public class DiagnosisDetails {
    String pid;
    String cid;
    String diagnosis;
    String provisional;
    String icdcode;

    /**
     * Every field starts null, so a getter returns null until its setter has run.
     */
    public DiagnosisDetails() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getProvisional() {
        return provisional;
    }

    public void setProvisional(String provisional) {
        this.provisional = provisional;
    }

    public String getIcdcode() {
        return icdcode;
    }

    public void setIcdcode(String icdcode) {
        this.icdcode = icdcode;
    }
}
