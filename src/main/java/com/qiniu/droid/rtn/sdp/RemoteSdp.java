package com.qiniu.droid.rtn.sdp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端一侧的 SDP：codec 来自 auth 返回的 rtpcaps，ICE/DTLS 参数和候选地址来自 pubpc/subpc 的返回。
 * rtpcaps 形如 {"codecs":[{"kind":"audio","name":"opus","payload":111,"clockrate":48000,"channels":2}, ...]}
 */
abstract class RemoteSdp {
    /**
     * Each entry is {kind, rtpmap}, in rtpcaps order, which also sets the payload order in m=
     * lines.
     */
    private final List<String[]> codecs = new ArrayList<>();
    private String ufrag = "";
    private String pwd = "";
    private String fingerprint = "";
    private final List<String> candidates = new ArrayList<>();
    private String connectionIp = "0.0.0.0";

    RemoteSdp(String rtpCaps) {
        try {
            // A missing codecs array leaves the list empty. A malformed entry stops parsing,
            // keeping the entries read before it.
            JSONArray list = new JSONObject(rtpCaps).optJSONArray("codecs");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                // Payload 111, opus, 48000, channels 2 gives 111 opus/48000/2. With channels 1 or
                // absent, the /channels part is dropped.
                String rtpmap = c.optInt("payload") + " " + c.optString("name") + "/" + c.optInt("clockrate")
                        + (c.optInt("channels") > 1 ? "/" + c.optInt("channels") : "");
                codecs.add(new String[]{c.optString("kind"), rtpmap});
            }
        } catch (JSONException e) {
            // no codecs: the sections carry none
        }
    }

    /**
     * 读取 iceParameters、dtlsParameters 和 iceCandidates
     */
    void parseTransport(String response) {
        try {
            // Fields assigned before a parse error keep their new values, so a failure partway
            // through can leave a mix of old and new parameters.
            JSONObject json = new JSONObject(response);
            JSONObject ice = json.optJSONObject("iceParameters");
            // Only blocks present in the response are updated; an absent block keeps the earlier
            // value.
            if (ice != null) {
                ufrag = ice.optString("usernameFragment");
                pwd = ice.optString("password");
            }
            JSONObject dtls = json.optJSONObject("dtlsParameters");
            if (dtls != null) {
                fingerprint = dtls.optString("fingerprint");
            }
            JSONArray list = json.optJSONArray("iceCandidates");
            if (list != null) {
                // A present candidates array replaces the whole list, and the first candidate's ip
                // becomes the address used in the o= and c= lines.
                candidates.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    // Candidates get foundations 1, 2 and so on in response order, with component
                    // 1 and type host. Protocol defaults to udp and priority to a fixed value when
                    // absent.
                    candidates.add("candidate:" + (i + 1) + " 1 " + c.optString("protocol", "udp") + " "
                            + c.optLong("priority", 2130706431L) + " " + c.optString("ip") + " " + c.optInt("port") + " typ host");
                    if (i == 0) {
                        connectionIp = c.optString("ip");
                    }
                }
            }
        } catch (JSONException e) {
            // keeps the parameters already known
        }
    }

    List<String> codecsOf(String kind) {
        List<String> list = new ArrayList<>();
        for (String[] c : codecs) {
            if (c[0].equals(kind)) {
                list.add(c[1]);
            }
        }
        return list;
    }

    StringBuilder header(List<String> mids) {
        // BUNDLE lists the given mids in order, and ice-lite marks the server side as a lite ICE
        // agent.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 2 IN IP4 ").append(connectionIp).append("\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (String mid : mids) {
            sdp.append(' ').append(mid);
        }
        return sdp.append("\r\na=ice-lite\r\na=msid-semantic: WMS\r\n");
    }

    /**
     * 一个 m 段；msid 为 null 时不带轨道
     */
    void appendSection(StringBuilder sdp, String kind, String mid, String direction, String setup, List<String> rtpmaps, String msid, long ssrc) {
        // Port 9, followed by the payload numbers taken from each rtpmap's text before its first
        // space.
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (String r : rtpmaps) {
            sdp.append(' ').append(r.substring(0, r.indexOf(' ')));
        }
        sdp.append("\r\nc=IN IP4 ").append(connectionIp).append("\r\n");
        sdp.append("a=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n");
        sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
        sdp.append("a=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n");
        if (msid != null) {
            sdp.append("a=msid:").append(msid).append("\r\n");
        }
        sdp.append("a=rtcp-mux\r\n");
        for (String r : rtpmaps) {
            sdp.append("a=rtpmap:").append(r).append("\r\n");
        }
        // An ssrc line is written only with both a msid and a positive ssrc, and it uses ufrag as
        // the cname.
        if (msid != null && ssrc > 0) {
            sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(ufrag).append("\r\n");
        }
        for (String c : candidates) {
            sdp.append("a=").append(c).append("\r\n");
        }
    }

    /**
     * Clears only the candidates; codecs and ICE/DTLS values stay. Sections built afterwards carry
     * no candidates until parseTransport supplies new ones.
     */
    public void release() {
        candidates.clear();
    }
}
