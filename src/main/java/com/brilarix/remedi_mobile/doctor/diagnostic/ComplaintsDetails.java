package com.brilarix.remedi_mobile.doctor.diagnostic;

/**
 * One complaint of a consultation: its name, how long it has lasted (duration, with its unit in
 * time, the server's "spec") and the row id of the local table or of the server.
 */
public class ComplaintsDetails {
    String rowID;
    String patient_id;
    String consultation_Id;
    String complaint_name;
    String duration;
    String time;

    public ComplaintsDetails() {
    }

    /**
     * rowID stays null here. It is set later through setRowID.
     */
    public ComplaintsDetails(String patient_id, String consultation_Id, String complaint_name, String duration, String time) {
        this.patient_id = patient_id;
        this.consultation_Id = consultation_Id;
        this.complaint_name = complaint_name;
        this.duration = duration;
        this.time = time;
    }

    public String getRowID() {
        return rowID;
    }

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getConsultation_Id() {
        return consultation_Id;
    }

    public void setConsultation_Id(String consultation_Id) {
        this.consultation_Id = consultation_Id;
    }

    public String getComplaint_name() {
        return complaint_name;
    }

    public void setComplaint_name(String complaint_name) {
        this.complaint_name = complaint_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
