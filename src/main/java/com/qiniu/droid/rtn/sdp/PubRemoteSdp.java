/*
 * Builds the server's answer for the publish connection. Transport parameters come from the pubpc
 * or restart responses via parseTransport, and createAnswer walks the stored local offer section
 * by section. For each offered m section it answers with the same kind and mid, and keeps only
 * server codecs whose name/clock/channels text appears among the offered rtpmaps. It sets passive
 * DTLS setup, with recvonly when the client sends and inactive otherwise.
 */
package com.qiniu.droid.rtn.sdp;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.SessionDescription;

/**
 * 发布连接的服务端应答：按本端 offer 的每个 m 段应答，服务端只接收
 */
public class PubRemoteSdp extends RemoteSdp {
    private String offerSdp;

    public PubRemoteSdp(String rtpCaps) {
        super(rtpCaps);
    }

    public void setOfferSdp(String offer) {
        this.offerSdp = offer;
    }

    public void parsePubPcResponse(String response) {
        parseTransport(response);
    }

    public void parseRestartResponse(String response) {
        parseTransport(response);
    }

    public SessionDescription createAnswer() {
        List<String[]> sections = new ArrayList<>();
        List<String> offered = new ArrayList<>();
        String kind = null;
        String mid = null;
        String direction = "sendrecv";
        // A null offer is treated as empty and yields a header with no sections. A section's mid
        // defaults to its index until an a=mid line replaces it, and its direction defaults to
        // sendrecv.
        for (String line : (offerSdp == null ? "" : offerSdp).split("\r?\n")) {
            if (line.startsWith("m=")) {
                // A section is saved when the next m= line starts, and the last one is saved after
                // the loop.
                if (kind != null) {
                    sections.add(new String[]{kind, mid, direction, String.join(",", offered)});
                }
                kind = line.substring(2, line.indexOf(' '));
                mid = String.valueOf(sections.size());
                direction = "sendrecv";
                offered.clear();
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.startsWith("a=rtpmap:")) {
                offered.add(line.substring(9));
            } else if (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive") || line.equals("a=sendrecv")) {
                direction = line.substring(2);
            }
        }
        if (kind != null) {
            sections.add(new String[]{kind, mid, direction, String.join(",", offered)});
        }
        List<String> mids = new ArrayList<>();
        for (String[] s : sections) {
            mids.add(s[1]);
        }
        StringBuilder sdp = header(mids);
        for (String[] s : sections) {
            boolean clientSends = s[2].equals("sendonly") || s[2].equals("sendrecv");
            List<String> rtpmaps = new ArrayList<>();
            for (String codec : codecsOf(s[0])) {
                // Compares the codec text after the payload number, so payload numbers may differ.
                // Server 111 opus/48000/2 is kept if any offered rtpmap contains opus/48000/2, and
                // the answer uses the server's own payload number.
                if (s[3].contains(codec.substring(codec.indexOf(' ') + 1))) {
                    rtpmaps.add(codec);
                }
            }
            // No msid is passed, so answer sections carry no track or ssrc lines.
            appendSection(sdp, s[0], s[1], clientSends ? "recvonly" : "inactive", "passive", rtpmaps, null, 0);
        }
        return new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString());
    }

    public SessionDescription createAnswerForOffer(String offer) {
        setOfferSdp(offer);
        return createAnswer();
    }
}
