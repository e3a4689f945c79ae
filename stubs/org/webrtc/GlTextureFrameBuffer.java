/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

/** No GL here: keeps the size only; the texture id is 0. */
public class GlTextureFrameBuffer {
    private final int pixelFormat;
    private int width, height;

    public GlTextureFrameBuffer(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSize(int width, int height) {
        // Accepts any size, where the library rejects non-positive ones.
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return 0;
    }

    public void release() {
    }
}
