/*
 * Holds the first-login point settings and fills them from a JSON object one key at a time, so a
 * partial object updates only the keys it contains.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonObject;

/**
 * 积分配置（会员信息的 point_config）：首次登录奖励积分及其开关
 */
public class PointConfig {

    /**
     * Defaults: switch off and zero points until parsingData sees the keys.
     */
    private boolean firstLoginSwitch = false;
    private int firstLogin = 0;

    /**
     * 缺少或为 null 的字段保留原值
     */
    public void parsingData(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("first_login_switch") && !jsonObject.get("first_login_switch").isJsonNull()) {
            // 开关可能是 1/0 或 true/false
            String value = jsonObject.get("first_login_switch").getAsString();
            // Example: "1" or "TRUE" turns the switch on. "0", "false" or "2" turns it off.
            firstLoginSwitch = "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        if (jsonObject.has("first_login") && !jsonObject.get("first_login").isJsonNull()) {
            firstLogin = jsonObject.get("first_login").getAsInt();
        }
    }

    public boolean isFirstLoginSwitch() {
        return firstLoginSwitch;
    }

    public int getFirstLogin() {
        return firstLogin;
    }
}
