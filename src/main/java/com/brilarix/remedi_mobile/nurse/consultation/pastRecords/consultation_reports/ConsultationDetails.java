package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports;

/**
 * One past consultation in a list: cid is the local consultation id, key the server's id for it,
 * value the text the list shows and createdAt the consultation's date and time.
 */
public class ConsultationDetails {
    String cid;
    String key;
    String value;
    String createdAt;

    public ConsultationDetails() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
