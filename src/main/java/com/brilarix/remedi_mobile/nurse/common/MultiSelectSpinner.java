/*
 * Turns a Spinner into a multi-choice picker. items and selection are parallel arrays that
 * setItems fills. performClick opens an AlertDialog of check boxes bound to selection, with this
 * class as the listener, and onClick records each toggle. The spinner never lists the items
 * themselves: proxyAdapter always holds a single row, rebuilt from selection after every change.
 * getSelectedItem, getSelectedStrings and getSelectedIndicies all read the same flags. setItems
 * has to come before the first click, or the click does nothing.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.LinkedList;
import java.util.List;

/**
 * A Spinner whose click opens a dialog of check boxes, one per item. The spinner itself shows the
 * checked items joined by ", " (buildSelectedItemString). getSelectedItem gives that text, or null
 * while nothing is checked.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    String[] items = null;
    boolean[] selection = null;

    /**
     * Always holds exactly one string, the row the closed spinner draws. Every change clears it
     * and adds one entry, so it never grows.
     */
    ArrayAdapter<String> proxyAdapter;

    public MultiSelectSpinner(Context context) {
        super(context);

        proxyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Goes to super so the spinner draws from proxyAdapter; both constructors need this.
        super.setAdapter(proxyAdapter);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        proxyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(proxyAdapter);
    }

    /**
     * Checks or unchecks item which, as the dialog's check boxes do, and shows the new selection.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes items and selection alike, because the dialog was built from them. The
        // text follows list order, not click order: with items {A, B, C}, checking C then A shows
        // "A, C".
        selection[which] = isChecked;

        proxyAdapter.clear();
        proxyAdapter.add(buildSelectedItemString());
        setSelection(0);
    }

    @Override
    public boolean performClick() {
        if (items == null) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog opens with the current selection already ticked.
        builder.setMultiChoiceItems(items, selection, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        return true;
    }

    @Override
    public Object getSelectedItem() {
        if (getSelectedIndicies().isEmpty()) {
            return null;
        }
        return buildSelectedItemString();
    }

    /**
     * Replaces the items and clears the selection.
     */
    public void setItems(String[] items) {
        this.items = items;
        // A fresh all-false array, so ticks made against the old items are dropped even when the
        // new items are the same.
        selection = new boolean[this.items.length];

        proxyAdapter.clear();
        // One empty row keeps the spinner blank rather than leaving it with no rows at all.
        proxyAdapter.add("");
        setSelection(0);
    }

    public void setItems(List<String> items) {
        setItems(items.toArray(new String[items.size()]));
    }

    public List<String> getSelectedStrings() {
        // This local list shadows the field, so this.selection is what reads the flags.
        List<String> selection = new LinkedList<String>();
        if (items == null) {
            return selection;
        }
        for (int i = 0; i < items.length; ++i) {
            if (this.selection[i]) {
                selection.add(items[i]);
            }
        }
        return selection;
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<Integer>();
        if (items == null) {
            return selection;
        }
        for (int i = 0; i < items.length; ++i) {
            if (this.selection[i]) {
                selection.add(i);
            }
        }
        return selection;
    }

    /**
     * The checked items in list order, joined by ", "; "" when none is checked.
     */
    public String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        if (items == null) {
            return "";
        }
        for (int i = 0; i < items.length; ++i) {
            if (selection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(items[i]);
            }
        }
        return sb.toString();
    }
}
