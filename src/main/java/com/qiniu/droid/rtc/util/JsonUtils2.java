package com.qiniu.droid.rtc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {
    /**
     * 写入失败（key 为 null、数值非法）时忽略
     */
    public static void safePut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // ignore
        }
    }
}
