package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * 本地采集的音频数据回调
 */
public interface QNAudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer audioData, int size, long tsUs);
}
