/*
 * Holds one appointment's data for the doctor side as a mutable bean: an int id, patient image
 * bytes, and strings for patient name, start and end times, date, nurse name and status, plus a
 * separate _male string. Values arrive either through the eight-argument constructor or through
 * the setters; nothing here parses or checks them, so times and dates stay as given.
 */
package com.brilarix.remedi_mobile.doctor.showAppointments;

public class AppointmentDoctor {
    private int _id;
    /**
     * Public as well as exposed by accessors, so other code can replace it without going through
     * set_pat_image_doc.
     */
    public byte[] _pat_image_doc;
    private String _pat_name_doc;
    private String _start_time;
    private String _end_time;
    /**
     * Not taken by the full constructor; it stays null until set_male is called.
     */
    private String _male;
    private String _appointment_date;
    private String _nurse_name;
    private String _status;
    /**
     * Leaves _id at 0 and every reference field null until the setters fill them.
     */
    public AppointmentDoctor() {
    }

    public AppointmentDoctor(int _id, byte[] _pat_image_doc, String _pat_name_doc, String _start_time, String _end_time, String _appointment_date, String _nurse_name, String _status) {
        this._id = _id;
        this._pat_image_doc = _pat_image_doc;
        this._pat_name_doc = _pat_name_doc;
        this._start_time = _start_time;
        this._end_time = _end_time;
        this._appointment_date = _appointment_date;
        this._nurse_name = _nurse_name;
        this._status = _status;
    }

    public String get_male() {
        return _male;
    }

    public void set_male(String _male) {
        this._male = _male;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Hands back the stored array itself, so changes made through it show up in this object.
     */
    public byte[] get_pat_image_doc() {
        return _pat_image_doc;
    }

    public void set_pat_image_doc(byte[] _pat_image) {
        this._pat_image_doc = _pat_image;
    }

    public String get_pat_name_doc() {
        return _pat_name_doc;
    }

    public void set_pat_name_doc(String _pat_name) {
        this._pat_name_doc = _pat_name;
    }

    public String get_start_time() {
        return _start_time;
    }

    public void set_start_time(String _start_time) {
        this._start_time = _start_time;
    }

    public String get_end_time() {
        return _end_time;
    }

    public void set_end_time(String _end_time) {
        this._end_time = _end_time;
    }

    public String get_appointment_date() {
        return _appointment_date;
    }

    public void set_appointment_date(String _appointment_date) {
        this._appointment_date = _appointment_date;
    }

    public String get_nurse_name() {
        return _nurse_name;
    }

    public void set_nurse_name(String _nurse_name) {
        this._nurse_name = _nurse_name;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String _status) {
        this._status = _status;
    }
}
