/*
 * Counterpart of QNLocalAudioPacketCallback for received audio: onDecrypt writes from
 * encryptedFrame into frame, alongside a size query and an extra-data hook.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Decryption callback for remote audio packets
 */
public interface QNRemoteAudioPacketCallback {
    int onDecrypt(ByteBuffer encryptedFrame, int encryptedSize, ByteBuffer frame);

    void onGetExtraData(ByteBuffer extraData, int extraDataSize);

    int onSetMaxDecryptSize(int encryptedSize);
}
