/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

/**
 * Lacks the library's createDecoder and getSupportedCodecs.
 */
public interface VideoDecoderFactory {
}
