/*
 * Called by ErrorHolder when its error row is tapped.
 */
package me.bravanex.android.rvhelper.adapter;

/**
 * 错误视图点击监听器，{@link me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter} 的error状态使用
 */
public interface OnErrorClickListener {

    void onErrorClick();
}
