/*
 * Receives strings that page JavaScript posts through postMessage, logs each one, and forwards it
 * to the single listener currently set. setListeners replaces any earlier listener, and
 * removeListener clears it so later messages are only logged.
 */
package com.example.pengpai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class AnalyticsWebInterface {

    private static String TAG = "AnalyticsWebInterface";

    private AnalyticsWebListener webListener;

    public void setListeners(AnalyticsWebListener listener) {
        this.webListener = listener;
    }

    /**
     * 移除监听
     */
    public void removeListener() {
        this.webListener = null;
    }

    public interface AnalyticsWebListener {

        void onPostMessage(String event);
    }

    @JavascriptInterface
    public void postMessage(String answerData) {
        Log.i(TAG,"answerData = " + answerData);

        // 监听可能尚未设置或已被移除
        if (webListener != null) {
            webListener.onPostMessage(answerData);
        }
    }

}
