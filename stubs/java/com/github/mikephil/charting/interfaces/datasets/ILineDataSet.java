/*
 * Stand-in for the chart library's line data set interface (MPAndroidChart; not served by any
 * registry). Here: what a reader of a set needs: its label and its entries.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
