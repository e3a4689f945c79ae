/*
 * Concrete popup that fixes NormalPopup's type parameter to itself and overrides show so that it
 * returns a Popup.
 */
package me.bravanex.android.views.pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public class Popup extends NormalPopup<Popup> {

    public Popup(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * 显示
     *
     * @param anchorView 参照View
     *
     * @return Popup
     */
    @Override
    public Popup show(@NonNull View anchorView) {
        return super.show(anchorView);
    }
}
