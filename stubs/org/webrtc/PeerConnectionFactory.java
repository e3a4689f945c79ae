/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
    }

    public static class InitializationOptions {
        final String fieldTrials;

        private InitializationOptions(String fieldTrials) {
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";

            /**
             * The flag is ignored and no tracer runs, where the library starts its internal tracer
             * when this is true.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(fieldTrials);
            }
        }
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        /**
         * Ignored, as is the decoder factory below, so no codecs are set up.
         */
        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            // Nothing checks that initialize ran first, where the library throws
            // IllegalStateException.
            return new PeerConnectionFactory(audioDeviceModule);
        }
    }

    private static String fieldTrials = "";
    private final AudioDeviceModule audioDeviceModule;
    private boolean disposed;

    private PeerConnectionFactory(AudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void shutdownInternalTracer() {
    }

    public static void stopInternalTracingCapture() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        // After dispose this returns null, where the library throws IllegalStateException; the
        // configuration is ignored.
        return disposed ? null : new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoSource createVideoSource(boolean isScreencast, boolean alignTimestamps, int alignment) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /** No audio processing runs here, so there is nothing to dump. */
    public boolean startAecDump(int fileDescriptor, int fileSizeLimitBytes) {
        return false;
    }

    public void stopAecDump() {
    }

    public void dispose() {
        disposed = true;
    }
}
