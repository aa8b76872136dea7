/*
 * Stand-in for the code-scanner library's CodeScannerView (camera preview; not served by any
 * registry). Here: a plain FrameLayout with no preview, inflatable from a layout.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
