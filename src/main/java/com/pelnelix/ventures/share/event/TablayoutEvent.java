package com.pelnelix.ventures.share.event;

/**
 * Asks the main shell to hide or show its tab bar.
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
