/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (called by the 1.x SmartRefreshLayout stand-in).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
