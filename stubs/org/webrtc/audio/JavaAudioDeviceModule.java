/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc.audio;

import android.content.Context;

import java.nio.ByteBuffer;

/** Records and plays nothing (no audio device here); external frames go to the source callback. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public interface AudioSourceCallback {
        void onAudioSourceAvailable(ByteBuffer buffer, int size, long presentationTimeUs);
    }

    public static class Builder {
        private Builder(Context context) {
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    private boolean speakerMute, microphoneMute, externalRecord;
    private AudioSourceCallback sourceCallback;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public void enableExternalAudioRecord(boolean enable) {
        externalRecord = enable;
    }

    public void inputExternalAudioFrame(byte[] frame) {
        AudioSourceCallback cb = sourceCallback;
        if (externalRecord && cb != null && frame != null) {
            cb.onAudioSourceAvailable(ByteBuffer.wrap(frame), frame.length, System.nanoTime() / 1000);
        }
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
        sourceCallback = callback;
    }

    /**
     * Only stored, where the library mutes playback.
     */
    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    /**
     * Only stored, where the library mutes recording.
     */
    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    /**
     * Only drops the source callback; no native module is freed.
     */
    @Override
    public void release() {
        sourceCallback = null;
    }
}
