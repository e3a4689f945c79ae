/*
 * Posted by QRScanActivity once a code is decoded, pairing the decoded text with the timestamp the
 * scan was started with.
 */
package com.quavovik.tm_new_time;

/**
 * 扫码结果（EventBus）：timeStamp 为发起扫码时页面记下的时间，result 为二维码内容
 */
public class QREvent {
    private long timeStamp;
    private String result;

    public QREvent(long timeStamp, String result) {
        this.timeStamp = timeStamp;
        this.result = result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getResult() {
        return result;
    }
}
