/*
 * Counts finished page loads reported by the activity's WebViewClient. Only the second one
 * schedules the activity's server check, after 2 seconds. The count is never reset, so later pages
 * never trigger it again.
 */
package com.brilarix.remedi_mobile.nurse.webViewLogin;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilarix.remedi_mobile.utils.Constants;

class MyJavaScriptInterface {

    private static final String TAG = MyJavaScriptInterface.class.getSimpleName();
    private LoginWebViewActivity loginWebViewActivity;
    /**
     * Shared across all page loads for this activity's lifetime.
     */
    private int urlChangeCount = 0;

    MyJavaScriptInterface(LoginWebViewActivity loginWebViewActivity) {

        this.loginWebViewActivity = loginWebViewActivity;
    }

    @JavascriptInterface
    public void onUrlChange(String url) {

        Constants.printLogs(TAG, "invokeWebUrlService, onUrlChange, url: " + url);

        urlChangeCount++;
        Constants.printLogs(TAG, "invokeWebUrlService, onUrlChange, urlChangeCount: " + urlChangeCount);

        // the second page change triggers the API call after a short delay
        if (urlChangeCount == 2) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    loginWebViewActivity.invokeWebUrlService();
                }
            }, 2000);
        }
    }
}
