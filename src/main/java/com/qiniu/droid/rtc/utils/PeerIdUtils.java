/*
 * Example: (u1, s2) gives u1_s2, while a null or empty streamId gives just the userId.
 */
package com.qiniu.droid.rtc.utils;

/**
 * Id of an old connection: the user id, plus the stream id when subscribing
 */
public class PeerIdUtils {
    public static String buildPeerId(String userId, String streamId) {
        return streamId == null || streamId.isEmpty() ? userId : userId + "_" + streamId;
    }
}
