/*
 * Serializable record for one household entry, linking household ids to a patient together with
 * int flags, names, a domain, creation and update dates, a server id and an XML payload. It has no
 * logic: each getter returns its field and each setter stores its argument unchecked. Built with
 * the no-argument constructor, the int fields start at 0 and the String fields at null until set.
 * Because every field is an int or a String, an instance can be written out whole by Java object
 * serialization.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import java.io.Serializable;

public class HouseHoldTable implements Serializable {
    /**
     * id, serverId, hhId and newHHid are each set independently, so nothing here keeps them in
     * step.
     */
    int id;
    String hhId ;
    String newHHid ;

    String patientId ;
    int isEnable ;
    int isHead;
    String re_name ;
    String re_userName ;
    int domainId;
    String createdDate;
    String updatedDate;
    String serverId;
    /**
     * Kept as a plain String; nothing here parses or validates the XML.
     */
    String xmlData;

    int manualEntry;

    public HouseHoldTable() {
    }




    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHhId() {
        return hhId;
    }

    public void setHhId(String hhId) {
        this.hhId = hhId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public int getIsHead() {
        return isHead;
    }

    public void setIsHead(int isHead) {
        this.isHead = isHead;
    }

    public String getRe_name() {
        return re_name;
    }

    public void setRe_name(String re_name) {
        this.re_name = re_name;
    }

    public String getRe_userName() {
        return re_userName;
    }

    public void setRe_userName(String re_userName) {
        this.re_userName = re_userName;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    public int getManualEntry() {
        return manualEntry;
    }

    public void setManualEntry(int manualEntry) {
        this.manualEntry = manualEntry;
    }

    public String getNewHHid() {
        return newHHid;
    }

    public void setNewHHid(String newHHid) {
        this.newHHid = newHHid;
    }
}
