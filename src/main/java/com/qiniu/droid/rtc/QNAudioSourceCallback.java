/*
 * Receives captured audio as a buffer with its size and a microsecond timestamp.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Callback with the locally captured audio data
 */
public interface QNAudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer audioData, int size, long tsUs);
}
