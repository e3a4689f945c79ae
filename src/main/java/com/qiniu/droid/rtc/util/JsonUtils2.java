/*
 * Wrapper over JSONObject.put that swallows JSONException so call sites need no try/catch.
 */
package com.qiniu.droid.rtc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {
    /**
     * A failed put (null key, invalid number) is ignored
     */
    public static void safePut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // ignore
        }
    }
}
