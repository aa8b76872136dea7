/*
 * Lets filtering and the dropdown run even with zero typed characters, because enoughToFilter
 * always returns true.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.widget.AutoCompleteTextView;

public class AutoComplete  extends AutoCompleteTextView {
    public AutoComplete(Context context) {
        super(context);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
