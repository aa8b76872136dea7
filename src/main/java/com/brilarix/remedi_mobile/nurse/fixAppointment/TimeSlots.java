package com.brilarix.remedi_mobile.nurse.fixAppointment;

/**
 * One free slot of a doctor: its id and its from and to times as the server sends them.
 */
public class TimeSlots {
    String id;
    String fromtime;
    String totime;

    public TimeSlots() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromtime() {
        return fromtime;
    }

    public void setFromtime(String fromtime) {
        this.fromtime = fromtime;
    }

    public String getTotime() {
        return totime;
    }

    public void setTotime(String totime) {
        this.totime = totime;
    }
}
