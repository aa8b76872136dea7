/*
 * Holds one recorded change as four strings (the column changed, its old and new values, and a
 * comment), filled through setters after the empty constructor.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import java.io.Serializable;

/**
 * Serializable, so instances can go into an Intent or Bundle extra; every field is package-private
 * and null until set.
 */
public class HistroyTable implements Serializable {
    String colunmChanged;
    String oldValue;
    String newValue;
    String comments;

    public HistroyTable() {
    }

    public String getColunmChanged() {
        return colunmChanged;
    }

    public void setColunmChanged(String colunmChanged) {
        this.colunmChanged = colunmChanged;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
