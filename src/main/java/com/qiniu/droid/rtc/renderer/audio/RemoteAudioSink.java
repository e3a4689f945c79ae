/*
 * WebRTC sink for one remote audio track. It forwards each decoded buffer, tagged with the track
 * id, to a callback that can be replaced; while the callback is null, frames are dropped.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNRemoteAudioCallback;

import java.nio.ByteBuffer;

import org.webrtc.AudioTrackSink;

/**
 * Hands a remote track's decoded audio to QNRemoteAudioCallback
 */
public class RemoteAudioSink implements AudioTrackSink {
    private final String trackId;
    private volatile QNRemoteAudioCallback callback;

    public RemoteAudioSink(String trackId, QNRemoteAudioCallback callback) {
        this.trackId = trackId;
        this.callback = callback;
    }

    public void setCallback(QNRemoteAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames, long absoluteCaptureTimestampMs) {
        // The callback is read once, so a concurrent setCallback(null) cannot null it between the
        // check and the call.
        QNRemoteAudioCallback cb = callback;
        if (cb != null) {
            // The byte size is derived from the frame count: 480 frames of 2 channels at 16 bits
            // gives 480*2*16/8 = 1920 bytes.
            cb.onRemoteAudioAvailable(trackId, audioData, numberOfFrames * numberOfChannels * bitsPerSample / 8, bitsPerSample, sampleRate, numberOfChannels);
        }
    }
}
