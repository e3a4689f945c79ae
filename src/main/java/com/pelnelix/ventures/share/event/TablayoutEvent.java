/*
 * Received on the main thread by BottomNavigationActivity; hide defaults to false, so an event
 * posted without setHide shows the bar.
 */
package com.pelnelix.ventures.share.event;

/**
 * Posted by a page inside BottomNavigationActivity: hide (true) or show the tab bar.
 */
public class TablayoutEvent {

    private boolean hide;

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
