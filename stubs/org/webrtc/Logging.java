/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Severity minSeverity = Severity.LS_INFO;

    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    private static boolean on(Severity s) {
        return s.ordinal() >= minSeverity.ordinal();
    }

    public static void v(String tag, String message) {
        if (on(Severity.LS_VERBOSE)) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (on(Severity.LS_INFO)) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (on(Severity.LS_INFO)) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (on(Severity.LS_WARNING)) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (on(Severity.LS_ERROR)) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        if (on(Severity.LS_ERROR)) Log.e(tag, message, e);
    }
}
