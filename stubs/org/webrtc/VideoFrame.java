/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        /**
         * No-ops by default, where the library's buffers count references and free themselves on
         * the last release.
         */
        default void retain() {
        }

        default void release() {
        }
    }

    public interface TextureBuffer extends Buffer {
        enum Type { OES, RGB }

        Type getType();

        void setType(Type type);

        int getTextureId();

        void setTextureId(int id);
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    /** A frame handed to the preview callback only, not to the encoder (none is, here). */
    public boolean isForCallback() {
        return false;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
