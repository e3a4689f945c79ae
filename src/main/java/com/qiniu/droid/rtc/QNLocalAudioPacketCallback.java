package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * 本地音频包的加密回调，返回加密后的长度，返回 0 时不加密
 */
public interface QNLocalAudioPacketCallback {
    int onEncrypt(ByteBuffer frame, int frameSize, ByteBuffer encryptedFrame);

    int onSetMaxEncryptSize(int frameSize);
}
