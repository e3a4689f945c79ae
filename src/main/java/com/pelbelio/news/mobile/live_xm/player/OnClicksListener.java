/*
 * Callback that receives the favourite checkbox when it is tapped.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.widget.CheckBox;

public interface OnClicksListener {
    void onStar(CheckBox star);
}
