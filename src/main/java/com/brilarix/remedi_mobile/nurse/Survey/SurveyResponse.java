/*
 * Holds one answer for the record in HH_id: the question and category ids, the answer as answer_id
 * and answer_text, the is_synced flag and the domain. It is filled through setters after the empty
 * constructor.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import java.io.Serializable;

/**
 * Serializable, so responses can be passed in an Intent or Bundle extra.
 */
public class SurveyResponse implements Serializable {
    String HH_id;
    int question_id;
    /**
     * answer_id is a String while question_id and category_id are ints, so answer_id is stored as
     * given with no number parsing.
     */
    String answer_id;
    String answer_text;
    int category_id;
    /**
     * Kept exactly as given; it reads 0 until setIs_synced is called, so a newly built response
     * reports 0.
     */
    int is_synced;
    String domain;

    public SurveyResponse() {
    }

    public String getHH_id() {
        return HH_id;
    }

    public void setHH_id(String HH_id) {
        this.HH_id = HH_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(int is_synced) {
        this.is_synced = is_synced;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
