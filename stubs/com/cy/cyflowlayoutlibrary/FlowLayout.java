/*
 * Stand-in for the cy FlowLayout (com.cy.cyflowlayoutlibrary): children in rows that wrap, handed
 * on to the served FlexboxLayout.
 */
package com.cy.cyflowlayoutlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

public class FlowLayout extends FlexboxLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }
}
