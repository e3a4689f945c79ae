/*
 * Audio TrackSource that builds every track on a single AudioSource obtained lazily from the
 * PeerConnectionFactory, so all tracks from one instance share that source. Only a release with
 * reason ENGINE disposes the source; a TRACK release leaves it for the remaining tracks.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.AudioSource;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * Microphone audio source; the source is set up when the first track is created and released when the engine is
 * destroyed
 */
public class AudioCaptureSource extends TrackSource {
    private AudioSource audioSource;

    public AudioCaptureSource(Context context, PeerConnectionFactory factory) {
        super("AudioTrackCapture", context, factory);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.AUDIO;
    }

    @Override
    public MediaStreamTrack createMediaTrack(String trackId) {
        // Built on the first call only; later tracks reuse it, and after an ENGINE release the
        // next call builds a new one.
        if (audioSource == null) {
            audioSource = factory.createAudioSource(new MediaConstraints());
        }
        return factory.createAudioTrack(trackId, audioSource);
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        // TRACK releases return early because the shared source may still feed other tracks
        // created from it.
        if (reason != ReleaseReason.ENGINE) {
            return;
        }
        if (audioSource != null) {
            audioSource.dispose();
            // Nulling the field lets createMediaTrack build a fresh source later and makes a
            // second ENGINE release do nothing.
            audioSource = null;
        }
    }
}
