package com.brilarix.remedi_mobile.nurse.consultation.diagnosis;

/**
 * One row of the ICD tree (chapter, subchapter, category or diagnosis, with parentId pointing one
 * level up) or one diagnosis of a consultation, whose parentId is its diagnosis category. A
 * consultation's diagnosis from the local table carries its provisional flag in id; one from the
 * server carries the server's record id in id and the flag in pro.
 */
public class Chapter {
    String id;
    String name;
    String icdCode;
    String parentId;
    String consulId;
    String patientId;
    String pro;

    public Chapter() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcdCode() {
        return icdCode;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getConsulId() {
        return consulId;
    }

    public void setConsulId(String consulId) {
        this.consulId = consulId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }
}
