package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * 远端音频包的解密回调
 */
public interface QNRemoteAudioPacketCallback {
    int onDecrypt(ByteBuffer encryptedFrame, int encryptedSize, ByteBuffer frame);

    void onGetExtraData(ByteBuffer extraData, int extraDataSize);

    int onSetMaxDecryptSize(int encryptedSize);
}
