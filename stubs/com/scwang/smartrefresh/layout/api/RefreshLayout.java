/* Stand-in for SmartRefreshLayout 1.x's RefreshLayout (see SmartRefreshLayout): the served 2.0.6 interface. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
