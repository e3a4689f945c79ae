/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final long timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(long timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }

    String toJson() {
        StringBuilder sb = new StringBuilder("{\"id\":\"").append(id).append("\",\"type\":\"").append(type)
                .append("\",\"timestamp\":").append(timestampUs);
        for (Map.Entry<String, Object> e : members.entrySet()) {
            Object v = e.getValue();
            sb.append(",\"").append(e.getKey()).append("\":").append(v instanceof Number || v instanceof Boolean ? v : "\"" + v + "\"");
        }
        return sb.append("}").toString();
    }
}
