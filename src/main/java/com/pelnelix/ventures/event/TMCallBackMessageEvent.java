/*
 * Event holding the result code and message for the bridge action it names.
 */
package com.pelnelix.ventures.event;

/**
 * Answer to the last JS bridge call whose action equals action.
 */
public class TMCallBackMessageEvent {
    public String action;
    public int result;
    public String message;
}
