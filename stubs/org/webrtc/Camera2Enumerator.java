/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

/** Camera2 capture is not stood in for: Camera1Enumerator serves. */
public class Camera2Enumerator {
    public static boolean isSupported(android.content.Context context) {
        // Always false, whatever the device.
        return false;
    }
}
