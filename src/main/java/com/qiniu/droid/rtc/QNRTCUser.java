/*
 * Plain holder pairing a user id with a free-form userData string; the no-argument constructor
 * leaves both null to be filled through the setters.
 */
package com.qiniu.droid.rtc;

public class QNRTCUser {
    private String userId;
    private String userData;

    public QNRTCUser() {
    }

    public QNRTCUser(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
