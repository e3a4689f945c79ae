/*
 * Built once through its constructor with the phone, live id and SMS code; the fields stay public
 * and can be changed afterwards.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Reserves a live for a phone, with the SMS code.
 */
public class SubscribeLive {

    public String phone;
    public int liveId;
    public String code;

    public SubscribeLive(String phone, int liveId, String code) {
        this.phone = phone;
        this.liveId = liveId;
        this.code = code;
    }
}
