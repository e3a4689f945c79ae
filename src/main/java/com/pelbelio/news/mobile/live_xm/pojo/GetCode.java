package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Asks for a reservation SMS code.
 */
public class GetCode {

    /**
     * Request body pairing a phone number with the live it is for.
     */
    public String phone;
    public int liveId;

    public GetCode(String phone, int liveId) {
        this.phone = phone;
        this.liveId = liveId;
    }
}
