/* Stand-in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator (see SmartRefreshLayout): makes the default footer for a 1.x layout. */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshFooter;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
