/*
 * Callbacks from an ActivityPopupFragment: a content click arrives through one of two overloads
 * and a close through clickClose, each with the fragment so the receiver can act on it.
 */
package com.pelnelix.ventures.activity.popup.inf;

import com.pelnelix.ventures.activity.popup.ActivityPopupFragment;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;

public interface ActivityPopupClickListener {

    void clickActivityPopup(ActivityPopupFragment dialogFragment, ActivityPopupBean bean);

    /**
     * Chosen at compile time when the caller's argument has the static type ActivityPopupGeneric.
     */
    void clickActivityPopup(ActivityPopupFragment dialogFragment, ActivityPopupGeneric<?> bean);

    void clickClose(ActivityPopupFragment dialogFragment);
}
