package com.qiniu.droid.rtc.engine;

/**
 * 旧版统计：上一次报告时的字节、包计数和最大丢包
 */
public class StatsCounters {
    public long lastAudioBytes;
    public long lastVideoBytes;
    public long lastAudioPackets;
    public long lastVideoPackets;
    public long lastTimestamp;
    public long maxAudioLost;
    public long maxVideoLost;
}
