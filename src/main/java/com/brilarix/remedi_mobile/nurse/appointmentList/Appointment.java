/*
 * Carries one row of the nurse's appointment list as plain strings plus the int slotids, created
 * empty and filled field by field through setters.
 */
package com.brilarix.remedi_mobile.nurse.appointmentList;

/**
 * One appointment of the nurse's list: patient, doctor, slot time and status. dspeciality and
 * date have getters only (AppointmentList logs them) and stay null.
 */
public class Appointment {
    /**
     * The fields are package-private, so code in appointmentList can read or write them without
     * the accessors; every String is null until it is set.
     */
    String cid;
    String pid;
    String pdid;
    String pname;
    String pgender;
    String pimage;
    String did;
    String dname;
    String dspeciality;
    String speciality;
    String qualification;
    String doctorImage;
    String date;
    /**
     * Dates and times are kept as the text given, with no parsing or time zone conversion here, so
     * any formatting or comparison happens in the code that reads them.
     */
    String appdate;
    String starttime;
    String endtime;
    String status;
    String review;
    /**
     * slotids reads 0 until setSlotids is called.
     */
    int slotids;

    /**
     * The only constructor, and it requires nothing, so a partly filled appointment is possible
     * and its unset getters return null.
     */
    public Appointment() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPgender() {
        return pgender;
    }

    public void setPgender(String pgender) {
        this.pgender = pgender;
    }

    public String getPimage() {
        return pimage;
    }

    public void setPimage(String pimage) {
        this.pimage = pimage;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDspeciality() {
        return dspeciality;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDate() {
        return date;
    }

    public String getAppdate() {
        return appdate;
    }

    public void setAppdate(String appdate) {
        this.appdate = appdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public int getSlotids() {
        return slotids;
    }

    public void setSlotids(int slotids) {
        this.slotids = slotids;
    }
}
