/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

/** Receives the decoded audio of a track (no audio is decoded here). */
public interface AudioTrackSink {
    void onData(java.nio.ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames, long absoluteCaptureTimestampMs);
}
