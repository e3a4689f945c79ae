package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * 远端音频轨道解码后的数据回调
 */
public interface QNRemoteAudioCallback {
    void onRemoteAudioAvailable(String trackId, ByteBuffer audioData, int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
