/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Long ssrc;

        Encoding(Long ssrc) {
            this.ssrc = ssrc;
        }
    }

    /**
     * The library's codecs, header extensions and RTCP settings are absent.
     */
    public final List<Encoding> encodings = new ArrayList<>();
}
