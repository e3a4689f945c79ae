/*
 * Hands over each chunk of a remote track's audio with its byte size and format (bits per sample,
 * sample rate, channel count) so the receiver can interpret the bytes.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Callback with the decoded data of a remote audio track
 */
public interface QNRemoteAudioCallback {
    void onRemoteAudioAvailable(String trackId, ByteBuffer audioData, int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
