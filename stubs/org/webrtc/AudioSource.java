/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

public class AudioSource {
    private boolean disposed;

    AudioSource() {
    }

    /**
     * Frees no native source.
     */
    public void dispose() {
        disposed = true;
    }
}
