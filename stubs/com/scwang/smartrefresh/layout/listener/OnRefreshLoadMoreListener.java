/* Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (see SmartRefreshLayout): told with the 1.x layout type. */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener, com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
}
