/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    /**
     * Unlike the library, there is no equals or hashCode, so lists compare pairs by identity, not
     * by key and value.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The value of a mandatory (else optional) constraint, or null. */
    String get(String key) {
        for (KeyValuePair p : mandatory) if (p.key.equals(key)) return p.value;
        for (KeyValuePair p : optional) if (p.key.equals(key)) return p.value;
        return null;
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder("{\"mandatory\":[");
        append(sb, mandatory);
        sb.append("],\"optional\":[");
        append(sb, optional);
        return sb.append("]}").toString();
    }

    private static void append(StringBuilder sb, List<KeyValuePair> list) {
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append("{\"").append(list.get(i).key).append("\":\"").append(list.get(i).value).append("\"}");
        }
    }

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
