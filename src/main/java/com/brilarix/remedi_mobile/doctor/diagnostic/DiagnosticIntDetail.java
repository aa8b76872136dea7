/*
 * Holds one diagnostic test entry for a patient's consultation: lab id and name, test, a yes/no
 * value, patient and consultation ids, and a row id, read and written through getters and setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class DiagnosticIntDetail {
    String rowId, test,yesOrno,pat_id,consul_id,labId,lab_name;

    /**
     * Leaves every field null so that setters can fill them one by one.
     */
    public DiagnosticIntDetail(){

    }
    /**
     * Sets every field except rowId, which stays null until setRowId is called.
     */
    public DiagnosticIntDetail(String labId,String lab_name,String test, String yesOrno, String pat_id, String consul_id){
        this.labId=labId;
        this.test=test;
        this.yesOrno=yesOrno;
        this.pat_id= pat_id;
        this.consul_id= consul_id;
        this.lab_name=lab_name;
    }

    public String getPat_id() {
        return pat_id;
    }

    public void setPat_id(String pat_id) {
        this.pat_id = pat_id;
    }

    public String getConsul_id() {
        return consul_id;
    }

    public String getLabId() {
        return labId;
    }

    public void setLabId(String labId) {
        this.labId = labId;
    }

    public String getLab_name() {
        return lab_name;
    }

    public void setLab_name(String lab_name) {
        this.lab_name = lab_name;
    }

    public void setConsul_id(String consul_id) {
        this.consul_id = consul_id;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getYesOrno() {
        return yesOrno;
    }

    public void setYesOrno(String yesOrno) {
        this.yesOrno = yesOrno;
    }
}
