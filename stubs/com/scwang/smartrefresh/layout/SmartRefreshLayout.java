/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served for the Support
 * Library): hands on to the served 2.0.6 (com.scwang.smart.refresh.layout), which does the work.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The default footer, made by a 1.x creator. */
    public static void setDefaultRefreshFooterCreator(final com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator creator) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator() {
            @Override
            public com.scwang.smart.refresh.layout.api.RefreshFooter createRefreshFooter(android.content.Context context, com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                return creator.createRefreshFooter(context, (RefreshLayout) layout);
            }
        });
    }
}
