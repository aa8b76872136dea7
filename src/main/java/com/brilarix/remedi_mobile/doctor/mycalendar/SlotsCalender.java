/*
 * Holds one calendar slot as strings, filled through the constructor or setters and read by
 * CalendarAdapter to show and cancel rows. The slot id may list several ids joined by commas.
 */
package com.brilarix.remedi_mobile.doctor.mycalendar;

public class SlotsCalender {

    String sId;
    String doctorId;
    String fromTime;
    String tillTime;
    String fromdate;
    String duration;
    String allowgeneral;
    String domain;
    String isenable;

    public SlotsCalender() {
    }

    /**
     * Parameter order is not field order: the domain field takes the fifth argument and fromdate
     * the sixth. duration is not a parameter and stays null until setDuration.
     */
    public SlotsCalender(String sId,String doctorId, String fromTime, String tillTime, String domain,String fromdate, String allowgeneral, String isenable,String domain1) {
        this.sId = sId;
        this.doctorId = doctorId;
        this.fromTime = fromTime;
        this.tillTime = tillTime;
        this.fromdate = fromdate;
        this.allowgeneral = allowgeneral;
        this.isenable = isenable;
        this.domain=domain1;
        this.domain = domain;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * CalendarAdapter splits this value on commas and sends each part as a separate slotid[]
     * entry. It also matches the whole value with equals when removing a cancelled row.
     */
    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getTillTime() {
        return tillTime;
    }

    public void setTillTime(String tillTime) {
        this.tillTime = tillTime;
    }

    /**
     * CalendarAdapter parses this with the pattern yyyy-MM-dd; any other format leaves the row's
     * date text unset.
     */
    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAllowgeneral() {
        return allowgeneral;
    }

    public void setAllowgeneral(String allowgeneral) {
        this.allowgeneral = allowgeneral;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIsenable() {
        return isenable;
    }

    public void setIsenable(String isenable) {
        this.isenable = isenable;
    }
}
