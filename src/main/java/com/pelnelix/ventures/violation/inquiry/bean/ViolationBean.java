/*
 * Read-only record of one violation, shown by ViolationAdapter. Its fields are set only by
 * reflection.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * One violation: time, place, offence, fine, points, whether handled
 */
public class ViolationBean {

    private String time;
    private String address;
    private String content;
    /**
     * Fine and points are strings and are shown exactly as received.
     */
    private String fine;
    private String points;
    /**
     * Defaults to false when the field is absent.
     */
    private boolean handled;

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getFine() {
        return fine;
    }

    public String getPoints() {
        return points;
    }

    public boolean isHandled() {
        return handled;
    }
}
