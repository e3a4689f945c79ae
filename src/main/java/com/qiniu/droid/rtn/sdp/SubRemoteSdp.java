/*
 * Builds the server-side offer for a subscribe connection. parseSubPcResponse or
 * parseRestartResponse first hands the response to the parent's parseTransport. Each
 * createOfferSdp call then reconciles the sections map with the current track list and renders one
 * header and one media section per entry. The map lives as long as the object, so a mid keeps its
 * position and number in every later offer.
 */
package com.qiniu.droid.rtn.sdp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * 订阅连接的服务端 offer：每条订阅的轨道一个 m 段（msid 为 streamLabel 和 trackid），服务端只发送。
 * 已用过的 m 段保留其 mid，轨道退订后该段置为 inactive；还没有轨道时放一个 inactive 的音频段
 */
public class SubRemoteSdp extends RemoteSdp {
    private final String streamLabel;
    /* mid -> {kind, trackid}，trackid 为 null 表示该段当前不用 */
    private final Map<String, String[]> sections = new LinkedHashMap<>();

    public SubRemoteSdp(String rtpCaps, String streamLabel) {
        super(rtpCaps);
        this.streamLabel = streamLabel;
    }

    public void parseSubPcResponse(String response) {
        parseTransport(response);
    }

    public void parseRestartResponse(String response) {
        parseTransport(response);
    }

    /**
     * tracksJson 形如 {"tracks":[{"trackid","kind","rtpparams":{"ssrc"}}]}
     */
    public SessionDescription createOfferSdp(String tracksJson) {
        Map<String, JSONObject> tracks = new LinkedHashMap<>();
        try {
            JSONArray list = new JSONObject(tracksJson).optJSONArray("tracks");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                // Keyed by trackid, so a repeated trackid keeps its first position but takes the
                // data of its last entry.
                tracks.put(t.optString("trackid"), t);
            }
        } catch (JSONException e) {
            // an unreadable list offers no tracks
        }
        // A section whose track is no longer listed is freed by nulling its trackid, and it is
        // rendered inactive below.
        for (String[] s : sections.values()) {
            if (s[1] != null && !tracks.containsKey(s[1])) {
                s[1] = null;
            }
        }
        // A track already in a section keeps it; a new track always gets a fresh section, even
        // when an inactive one is free.
        for (JSONObject t : tracks.values()) {
            if (!hasTrack(t.optString("trackid"))) {
                // The new mid is the current map size, and entries are never removed, so mids stay
                // unique and ascending: with mids 0 and 1 taken, the next track gets 2.
                sections.put(String.valueOf(sections.size()), new String[]{t.optString("kind"), t.optString("trackid")});
            }
        }
        // The placeholder takes mid 0 and stays in the map, so the first real track later gets mid
        // 1.
        if (sections.isEmpty()) {
            sections.put("0", new String[]{"audio", null});
        }
        StringBuilder sdp = header(new ArrayList<>(sections.keySet()));
        for (Map.Entry<String, String[]> e : sections.entrySet()) {
            String kind = e.getValue()[0];
            String trackId = e.getValue()[1];
            // tracks.get cannot miss here, because the pruning loop left only trackids that are
            // keys of tracks; a missing rtpparams or ssrc gives 0.
            JSONObject params = trackId == null ? null : tracks.get(trackId).optJSONObject("rtpparams");
            long ssrc = params == null ? 0 : params.optLong("ssrc");
            appendSection(sdp, kind, e.getKey(), trackId == null ? "inactive" : "sendonly", "actpass", codecsOf(kind),
                    trackId == null ? null : streamLabel + " " + trackId, ssrc);
        }
        return new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
    }

    private boolean hasTrack(String trackId) {
        for (String[] s : sections.values()) {
            if (trackId.equals(s[1])) {
                return true;
            }
        }
        return false;
    }
}
