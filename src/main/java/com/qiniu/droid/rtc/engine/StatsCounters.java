/*
 * Plain public counters with no logic, kept between statistics reports so the next report can be
 * compared against these totals and the peak loss.
 */
package com.qiniu.droid.rtc.engine;

/**
 * Old statistics: the byte and packet counts and the maximum packet loss at the last report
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
