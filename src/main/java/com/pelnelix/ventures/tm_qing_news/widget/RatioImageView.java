/*
 * Gives this module its own class name for the view library's ratio image view, passing both
 * constructors straight through and adding no behaviour.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image whose height follows its width (setRatio: width / height); the maker's view library's.
 */
public class RatioImageView extends me.bravanex.android.views.RatioImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
