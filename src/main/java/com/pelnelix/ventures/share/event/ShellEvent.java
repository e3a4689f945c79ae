package com.pelnelix.ventures.share.event;

/**
 * A request to the main shell; type says which.
 */
public class ShellEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
