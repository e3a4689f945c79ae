/*
 * Single no-argument callback, fired for one of PageHelper's page states.
 */
package me.bravanex.android.devkit.page;

/**
 * {@link PageHelper} 的状态回调（首屏失败、加载更多失败、首屏为空、无更多数据、清空数据）
 */
public interface PageListener {

    void callback();
}
