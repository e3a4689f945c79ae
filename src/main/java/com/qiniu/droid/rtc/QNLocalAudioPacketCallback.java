/*
 * Caller-supplied hooks for local audio frames: onEncrypt writes from frame into encryptedFrame,
 * and onSetMaxEncryptSize is queried with a frame size.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

/**
 * Encryption callback for local audio packets; returns the encrypted length, 0 means not encrypted
 */
public interface QNLocalAudioPacketCallback {
    int onEncrypt(ByteBuffer frame, int frameSize, ByteBuffer encryptedFrame);

    int onSetMaxEncryptSize(int frameSize);
}
