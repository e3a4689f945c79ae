/*
 * Holds one shared, eagerly created set of push figures. Each field is volatile, so a reader on
 * another thread sees the latest write of that field, though not a consistent set across fields.
 */
package com.huawei.publishsdk;

/**
 * The figures of the push under way: ScreenRecorder writes them every 200 ms, DataSendScheduler reads
 * them for its period reports.
 */
public class StreamStatistics {
    private static final StreamStatistics instance = new StreamStatistics();

    public volatile int videoWidth;
    public volatile int videoHeight;
    public volatile int setFps;
    public volatile int setBitrate;
    public volatile int gop;
    public volatile int sampleCount;
    public volatile float caches;
    public volatile String pushUrl;

    public static StreamStatistics getInstance() {
        return instance;
    }
}
