/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

public class RtpSender {
    private static final java.util.Random RANDOM = new java.util.Random();

    private final MediaStreamTrack track;
    final String streamId;
    /**
     * Random, from 1 to 2^31, where the library's SSRC comes from its native engine.
     */
    final long ssrc = 1 + (RANDOM.nextInt() & 0x7fffffff);
    private RtpParameters parameters;
    private FrameEncryptorImpl encryptor;

    RtpSender(MediaStreamTrack track, String streamId) {
        this.track = track;
        this.streamId = streamId;
        this.parameters = new RtpParameters();
        this.parameters.encodings.add(new RtpParameters.Encoding(ssrc));
    }

    /** The sender is named after its track, as the native library does. */
    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        if (parameters == null || parameters.encodings.isEmpty()) return false;
        this.parameters = parameters;
        return true;
    }

    /**
     * Only stored; no frames are encrypted.
     */
    public void setFrameEncryptor(FrameEncryptorImpl encryptor) {
        this.encryptor = encryptor;
    }
}
