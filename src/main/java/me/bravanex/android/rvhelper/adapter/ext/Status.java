/*
 * OnLoadMoreListener loads more only while the status is NONE.
 */
package me.bravanex.android.rvhelper.adapter.ext;

/**
 * 列表无数据时显示的状态
 */
enum Status {
    NONE, LOADING, EMPTY, ERROR
}
