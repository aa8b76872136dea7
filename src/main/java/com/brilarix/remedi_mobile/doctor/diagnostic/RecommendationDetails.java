/*
 * Holds one recommendation: the patient and consultation ids, a category in spinner, its text in
 * textOrSpinner, and rowId, which RecommendationAdapter passes to the local database and to the
 * server update and delete calls.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class RecommendationDetails {
    String patId;
    String consultId;
    String spinner;
    String textOrSpinner;
    String rowId;

    public RecommendationDetails() {
    }

    /**
     * rowId is not among the parameters, so it stays null here; an object built this way needs
     * setRowId before the adapter can edit or delete it by id.
     */
    public RecommendationDetails(String patId, String consultId, String spinner, String textOrSpinner) {
        this.spinner = spinner;
        this.textOrSpinner = textOrSpinner;
        this.patId = patId;
        this.consultId = consultId;
        this.rowId = rowId;
    }


    /**
     * Sets all five fields, including the rowId that the adapter uses as the key for edits and
     * deletes.
     */
    public RecommendationDetails(String patId, String consultId, String spinner, String textOrSpinner, String rowId) {
        this.spinner = spinner;
        this.textOrSpinner = textOrSpinner;
        this.patId = patId;
        this.consultId = consultId;
        this.rowId = rowId;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getConsultId() {
        return consultId;
    }

    public void setConsultId(String consultId) {
        this.consultId = consultId;
    }

    public String getSpinner() {
        return spinner;
    }

    public void setSpinner(String spinner) {
        this.spinner = spinner;
    }

    public String getTextOrSpinner() {
        return textOrSpinner;
    }

    public void setTextOrSpinner(String textOrSpinner) {
        this.textOrSpinner = textOrSpinner;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
}
