/*
 * Implemented by each message; these two calls are the only signals the manager sends it.
 */
package me.bravanex.android.views.msg;

/**
 * What {@link MessageManager} tells a message: show it now, or dismiss it.
 */
interface Callback {

    void onShow();

    /**
     * @param event 0 dismissed by timeout, 1 dismissed on request, 2 replaced by a consecutive message
     */
    void onDismiss(int event);
}
