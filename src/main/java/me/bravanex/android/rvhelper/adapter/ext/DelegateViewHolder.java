package me.bravanex.android.rvhelper.adapter.ext;

/**
 * 标记 {@link DelegateAdapter} 自己的Holder（状态视图、FootView），这类Holder的回调不转发给目标adapter
 */
interface DelegateViewHolder {
}
