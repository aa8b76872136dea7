/*
 * Stand-in for the code-scanner library's DecodeCallback (camera scanner; not served by any
 * registry). Here: the callback CodeScanner hands a decoded zxing Result to.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(Result result);
}
