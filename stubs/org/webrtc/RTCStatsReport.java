/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(long timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder("[");
        for (RTCStats s : stats.values()) sb.append(sb.length() == 1 ? "" : ",").append(s.toJson());
        return sb.append("]").toString();
    }
}
