package com.qiniu.droid.rtc.utils;

/**
 * 旧版连接的 id：用户 id，订阅时再加上流 id
 */
public class PeerIdUtils {
    public static String buildPeerId(String userId, String streamId) {
        return streamId == null || streamId.isEmpty() ? userId : userId + "_" + streamId;
    }
}
