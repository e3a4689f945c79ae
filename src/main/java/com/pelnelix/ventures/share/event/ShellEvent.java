/*
 * A plain EventBus event; BottomNavigationActivity finishes on type 1 and ignores every other
 * value, including the default 0.
 */
package com.pelnelix.ventures.share.event;

/**
 * Posted by a page to its host screen; type 1: the page is done, close the host.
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
