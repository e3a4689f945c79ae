/*
 * Holder with public fields for a user's profile, passed to Tracker through setUser.
 */
package com.ixnevex.tmkit.dev.track2.model;

public class UserInfo {
    public String email;
    public String headPic;
    public String mobile;
    public String realName;
    public String tel;
    public String userCode;
    public String userName;
    public String deleted;
    public int sex;
}
