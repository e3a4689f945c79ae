package com.qiniu.droid.rtc;

/**
 * SDK 的全局环境设置
 */
public class QNRTCEnv {
    /**
     * 日志级别，按序号映射到 org.webrtc.Logging.Severity，顺序须与之一致
     */
    public enum QNLogLevel {
        VERBOSE, INFO, WARNING, ERROR, NONE
    }

    private static QNLogLevel logLevel = QNLogLevel.INFO;
    private static boolean useDefaultHappyDns = false;

    public static QNLogLevel getLogLevel() {
        return logLevel;
    }

    public static boolean isUseDefaultHappyDns() {
        return useDefaultHappyDns;
    }
}
