/*
 * Event carrying an action name and message text from the JS bridge.
 */
package com.pelnelix.ventures.event;

/**
 * Posted by the JS bridge action "sendMessage".
 */
public class TMSendMessageEvent {
    public String action;
    public String message;
}
