package com.qiniu.droid.rtc.util;

public class HashUtils {
    /**
     * 把 value 的 hashCode 并入 seed，value 为 null 时按 0 计
     */
    public static int hashOf(int seed, Object value) {
        return seed * 31 + (value == null ? 0 : value.hashCode());
    }
}
