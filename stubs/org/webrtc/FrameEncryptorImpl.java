/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.nio.ByteBuffer;

/** Hooks the encoded audio frames of a sender (none are encoded here). */
public class FrameEncryptorImpl {
    public static class EncryptorInfo {
        public ByteBuffer frame;
        public int frameSize;
        public ByteBuffer encryptedFrame;
        public int encryptedSize;
    }

    public interface EncryptorObserver {
        int Encrypt(EncryptorInfo info);

        int GetMaxCiphertextByteSize(int frameSize);
    }

    private final EncryptorObserver observer;

    public FrameEncryptorImpl(EncryptorObserver observer) {
        this.observer = observer;
    }
}
