/*
 * Single-step hash mix with multiplier 31; for example hashOf(23, null) is 713.
 */
package com.qiniu.droid.rtc.util;

public class HashUtils {
    /**
     * Combines value's hashCode into seed; a null value counts as 0
     */
    public static int hashOf(int seed, Object value) {
        return seed * 31 + (value == null ? 0 : value.hashCode());
    }
}
