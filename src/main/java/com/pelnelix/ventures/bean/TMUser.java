/*
 * Holds the signed-in member as Gson fills it from the member API's JSON and as TMSharedPUtil
 * writes it back, so each field name is a JSON key and renaming one drops that value. Only the
 * name, token and app name can change after parsing.
 */
package com.pelnelix.ventures.bean;

import java.io.Serializable;

/**
 * The signed-in member, as the member API sends it ("data" of login) and as it is stored.
 */
public class TMUser implements Serializable {

    private int member_id;
    private String member_code;
    private String member_name;
    private String member_nickname;
    private String member_real_name;
    private String head_pic;
    private String mobile;
    private String email;
    private String sex;
    private int deleted;
    private String site_code;
    /**
     * TMSharedPUtil.saveTMUser also stores this under its own key, which the token interceptor
     * reads, so a new value set here reaches requests only after the user is saved again.
     */
    private String token;
    private String appName;
    /**
     * Gson fills this from the JSON key is_first_login, and the boolean bean rule names its getter
     * isIs_first_login.
     */
    private boolean is_first_login;

    public int getMember_id() {
        return member_id;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_name() {
        return member_name;
    }

    /** Used by the live room, which names a guest "游客". */
    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public String getMember_real_name() {
        return member_real_name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public int getDeleted() {
        return deleted;
    }

    public String getSite_code() {
        return site_code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isIs_first_login() {
        return is_first_login;
    }
}
