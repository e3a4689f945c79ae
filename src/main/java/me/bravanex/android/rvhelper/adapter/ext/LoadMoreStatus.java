/*
 * LoadMoreHolder shows exactly one footer child for each value.
 */
package me.bravanex.android.rvhelper.adapter.ext;

/**
 * FootView的状态：加载中、加载失败、没有更多数据
 */
enum LoadMoreStatus {
    LOADING, FAIL, NO_MORE_DATA
}
