/*
 * Carries text from JavaScript in a web page to native code: the page calls postMessage, which
 * logs the text and passes it to the single listener set last, or drops it when no listener is
 * set.
 */
package com.quavovik.tm_new_time;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class AnalyticsWebInterface {
    private static String TAG=AnalyticsWebInterface.class.getSimpleName();
    private AnalyticsWebListener webListener;

    public void setListeners(AnalyticsWebListener adapter) {
        webListener = adapter;
    }

    public void removeListener() {
        webListener = null;
    }

    /**
     * WebView回调
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        Log.i(TAG,"answerData = " + message);
        AnalyticsWebListener listener = webListener;
        if (listener != null) {
            listener.onPostMessage(message);
        }
    }


    public interface AnalyticsWebListener{
        void onPostMessage(String message);
    }
}
