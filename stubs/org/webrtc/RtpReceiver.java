/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;
    private FrameDecryptorImpl decryptor;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Only stored; no frames pass through the decryptor.
     */
    public void setFrameDecryptor(FrameDecryptorImpl decryptor) {
        this.decryptor = decryptor;
    }
}
