/*
 * Carries the JSON string unparsed; receivers read the flag themselves.
 */
package com.pelnelix.ventures.event;

/**
 * Posted by the JS bridge action "interceptTouchEvent"; data is JSON {"interceptTouch":bool}.
 */
public class TMInterceptTouchEvent {
    public String data;
}
