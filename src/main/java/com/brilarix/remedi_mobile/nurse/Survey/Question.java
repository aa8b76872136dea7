/*
 * Holds one survey question (id, text, type, answer given, category id and domain), built empty
 * and then filled by setters.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import java.io.Serializable;

/**
 * Serializable, so a question or a list of them can be put in an Intent or Bundle extra.
 */
public class Question implements Serializable {
    /**
     * The int ids read 0 until set and the strings read null, so an unset question_id cannot be
     * told apart from an id of 0.
     */
    int question_id;
    String question;
    String type;
    String answer;
    int category_id;
    String domain;

    public Question() {
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
