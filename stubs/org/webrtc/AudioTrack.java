/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioTrack extends MediaStreamTrack {
    private final List<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();

    public AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }

    public void addSink(AudioTrackSink sink) {
        if (sink != null && !sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }

    /**
     * Empty here; the library sets the track's playout volume.
     */
    public void setVolume(double volume) {
    }
}
