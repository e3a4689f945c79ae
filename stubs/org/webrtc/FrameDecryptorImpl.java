/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.nio.ByteBuffer;

/** Hooks the encoded audio frames of a receiver (none arrive here). */
public class FrameDecryptorImpl {
    public static class DecryptorInfo {
        public ByteBuffer encryptedFrame;
        public int encryptedSize;
        public ByteBuffer frame;
        public int frameSize;
    }

    public interface DecryptorObserver {
        int Decrypt(DecryptorInfo info);

        int GetMaxByteSize(int encryptedSize);
    }

    private final DecryptorObserver observer;

    public FrameDecryptorImpl(DecryptorObserver observer) {
        this.observer = observer;
    }
}
