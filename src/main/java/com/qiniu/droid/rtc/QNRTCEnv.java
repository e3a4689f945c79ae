/*
 * Holds process-wide static settings: the log level, which starts at INFO, and the
 * useDefaultHappyDns flag, which starts false, both read through static getters.
 */
package com.qiniu.droid.rtc;

/**
 * Global environment settings of the SDK
 */
public class QNRTCEnv {
    /**
     * Log level, mapped by ordinal to org.webrtc.Logging.Severity; the order must match it
     */
    public enum QNLogLevel {
        VERBOSE, INFO, WARNING, ERROR, NONE
    }

    /**
     * Static, so one value is shared by every engine in the process.
     */
    private static QNLogLevel logLevel = QNLogLevel.INFO;
    private static boolean useDefaultHappyDns = false;

    public static QNLogLevel getLogLevel() {
        return logLevel;
    }

    public static boolean isUseDefaultHappyDns() {
        return useDefaultHappyDns;
    }
}
