/*
 * Wraps a local media track and its capture source for publishing. It serialises itself for
 * publish, unpublish, mute and QoS messages. It is also the frame encryptor observer: each
 * outgoing frame goes to the optional QNLocalAudioPacketCallback, and it is copied unchanged when
 * the callback returns no size. dispose runs once and calls the inherited release, disposes the
 * media track, then releases the source, in that order.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.capture.TrackSource;
import com.qiniu.droid.rtc.qos.QosTrack;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

/**
 * Local track. When created it has only a local id (also the mid and the media track's id); the trackId assigned by the
 * server comes once publishing succeeds. muted is the requested state, mutedLocally the state already synced to the
 * server
 */
public class LocalTrackInfo extends RenderableTrackInfo implements QosTrack, FrameEncryptorImpl.EncryptorObserver {
    private final String localTrackId;
    private final MediaStreamTrack mediaTrack;
    private final TrackSource source;
    private final List<ProducerLayer> layers = new ArrayList<>();
    private boolean multiStream;
    private int bitrate;
    private boolean closed;
    private boolean mutedLocally;
    private QNLocalAudioPacketCallback audioPacketCallback;

    public LocalTrackInfo(String trackId, MediaStreamTrack track, TrackSource source) {
        this.localTrackId = trackId;
        this.mediaTrack = track;
        this.source = source;
        // Any kind other than audio is treated as video.
        setTrackKind(MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind()) ? QNTrackKind.AUDIO : QNTrackKind.VIDEO);
        // the track's own frames go to the windows set with setRenderWindow
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).addSink(getVideoRenderer());
        }
    }

    public String getMid() {
        return localTrackId;
    }

    public String getLocalTrackId() {
        return localTrackId;
    }

    public MediaStreamTrack getMediaTrack() {
        return mediaTrack;
    }

    public String getMediaTrackId() {
        return mediaTrack.id();
    }

    public TrackSource getSource() {
        return source;
    }

    public void setMultiStreamEnabled(boolean enabled) {
        this.multiStream = enabled;
    }

    /**
     * Needs both the multi-stream flag and a video track, so audio tracks always report false.
     */
    public boolean isSimulcast() {
        return multiStream && isVideo();
    }

    /**
     * Bitrate in bps; 0 means not set
     */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Returns null when no bitrate is set. For example, setBitrate(800000) gives 800000, and
     * setBitrate(0) gives null.
     */
    public Integer getMaxBitrate() {
        return bitrate > 0 ? bitrate : null;
    }

    public void addLayer(ProducerLayer layer) {
        layers.add(layer);
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isMutedLocally() {
        return mutedLocally;
    }

    /**
     * Changes the synced flag and enables or disables the media track directly. The requested
     * muted state is not changed here.
     */
    public void markMuted() {
        mutedLocally = true;
        mediaTrack.setEnabled(false);
    }

    public void markUnmuted() {
        mutedLocally = false;
        mediaTrack.setEnabled(true);
    }

    public void setLocalAudioPacketCallback(QNLocalAudioPacketCallback callback) {
        this.audioPacketCallback = callback;
    }

    public JSONObject toPubJson() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "localid", localTrackId);
        // The kind is sent lowercased, as audio or video, and a missing tag is sent as an empty
        // string.
        JsonUtils2.safePut(json, "kind", getTrackKind().name().toLowerCase());
        JsonUtils2.safePut(json, "master", isMaster());
        JsonUtils2.safePut(json, "tag", getTag() == null ? "" : getTag());
        JsonUtils2.safePut(json, "muted", isMuted());
        if (bitrate > 0) {
            // Converted to kbps by integer division, so 800000 bps goes out as 800, and a bitrate
            // between 1 and 999 goes out as 0.
            JsonUtils2.safePut(json, "kbps", bitrate / 1000);
        }
        return json;
    }

    public JSONObject toUnpubJson() {
        JSONObject json = new JSONObject();
        // Unpublish and mute messages use the server-assigned trackId, not the local id.
        JsonUtils2.safePut(json, "trackid", getTrackId());
        return json;
    }

    public JSONObject toMuteJson() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "trackid", getTrackId());
        JsonUtils2.safePut(json, "muted", isMuted());
        return json;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // QoS output carries both the server trackId and the local id.
        JsonUtils2.safePut(json, "track_id", getTrackId());
        JsonUtils2.safePut(json, "local_id", localTrackId);
        JsonUtils2.safePut(json, "kind", getTrackKind().name().toLowerCase());
        JsonUtils2.safePut(json, "master", isMaster());
        return json;
    }

    /**
     * Encrypted by the encryption callback when there is one, else sent as is
     */
    @Override
    public int Encrypt(FrameEncryptorImpl.EncryptorInfo info) {
        QNLocalAudioPacketCallback callback = audioPacketCallback;
        // The callback writes into encryptedFrame and returns the size it wrote. With no callback,
        // the size counts as 0.
        int size = callback == null ? 0 : callback.onEncrypt(info.frame, info.frameSize, info.encryptedFrame);
        // A size of 0 or less means passthrough: the frame is rewound and copied whole into the
        // cleared output buffer, and its size becomes the encrypted size. Encrypt returns 0 in
        // every case.
        if (size <= 0) {
            info.frame.rewind();
            info.encryptedFrame.clear();
            info.encryptedFrame.put(info.frame);
            size = info.frameSize;
        }
        info.encryptedSize = size;
        return 0;
    }

    @Override
    public int GetMaxCiphertextByteSize(int frameSize) {
        QNLocalAudioPacketCallback callback = audioPacketCallback;
        int size = callback == null ? 0 : callback.onSetMaxEncryptSize(frameSize);
        // Same fallback as Encrypt: without a callback or a positive answer, the bound equals
        // frameSize, which matches the passthrough copy.
        return size > 0 ? size : frameSize;
    }

    public void dispose() {
        // Guarded so a second dispose does nothing; the track and the source are released only
        // once.
        if (closed) {
            return;
        }
        closed = true;
        release();
        mediaTrack.dispose();
        source.release(TrackSource.ReleaseReason.TRACK);
    }
}
