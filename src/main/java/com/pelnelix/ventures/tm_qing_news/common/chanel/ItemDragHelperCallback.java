/*
 * Drag-only ItemTouchHelper callback: items reorder by dragging but never by swiping, and a fixed
 * number of leading positions stay put. A move is allowed only between holders of the same view
 * type that both sit past that fixed range, and allowed moves are passed to the adapter when it
 * implements IOnItemMoveListener. Holders implementing IOnDragVHListener are told when a drag
 * begins and when it ends.
 */
package com.pelnelix.ventures.tm_qing_news.common.chanel;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    private int mFixIndex;//前几个位置不能动
    public ItemDragHelperCallback(int fixIndex) {
        // Stores the first movable position, so fixIndex 2 gives 3 and positions 0 to 2 never
        // swap.
        mFixIndex=fixIndex+1;
    }
    /**
     * 获取动作标识
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid-like managers lay items out in two dimensions, so drags go four ways; any other
        // manager, or none, gets vertical drags only.
        int dragFlags = 0;
        //GridLayoutManager、StaggeredGridLayoutManager 两种布局
        if (layoutManager instanceof GridLayoutManager
                || layoutManager instanceof StaggeredGridLayoutManager) {
            //允许上下左右的拖动
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            //允许上下的拖动
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        //不支持侧滑
        final int swipeFlags = 0;
        //通过调用此方法设置拖动标识
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 当选中Item时（拖拽开始）调用
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //选中Item的时候开始调用
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Any non-idle state counts as a start; with swipe flags at 0 this is in practice a
            // drag.
            if (viewHolder instanceof IOnDragVHListener) {
                ((IOnDragVHListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 拖动交换时调用
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //当拖动时，在不同的Type之间不可进行拖动的逻辑判断
        boolean canExchange = source.getItemViewType()==target.getItemViewType();
        // NO_POSITION is -1, so a holder being removed or not yet laid out also fails this check.
        if(!(source.getAdapterPosition()>=mFixIndex)||!(target.getAdapterPosition()>=mFixIndex)){
            canExchange=false;
        }
        if(canExchange){
            if(recyclerView.getAdapter() instanceof IOnItemMoveListener){
                ((IOnItemMoveListener)recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }else{
               // The move is reported as accepted whether or not the adapter was told.
               return true;
            }
        }
        return false;
    }

    /**
     * 不支持长按拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag starts only when other code calls
        // ItemTouchHelper.startDrag.
        return false;
    }
    /**
     *不支持左右滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
    /**
     * 侧滑删除的时候调用（暂无）
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    /**
     * 手指松开的时候回调此方法，此时动画也执行完成了。
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof IOnDragVHListener) {
            ((IOnDragVHListener) viewHolder).onItemFinish();
        }
        // The super call resets the translation and elevation the drag left on the view.
        super.clearView(recyclerView, viewHolder);
    }

}
