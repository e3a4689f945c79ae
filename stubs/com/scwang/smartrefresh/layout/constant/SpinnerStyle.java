/* Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (see SmartRefreshLayout): the served 2.0.6 styles under the 1.x name. */
package com.scwang.smartrefresh.layout.constant;

public final class SpinnerStyle {

    public static final com.scwang.smart.refresh.layout.constant.SpinnerStyle Translate = com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate;

    private SpinnerStyle() {
    }
}
