/*
 * Lays two mutable lists out as one flat grid: position 0 is the first header, 1 to n the user's n
 * channels, n+1 the second header, and the rest the other channels. A tap moves a channel between
 * the lists by removing it from one and inserting it into the other, while a long press hands the
 * holder to the ItemTouchHelper, whose moves come back through onItemMove. The lists belong to the
 * caller and are changed in place. Each change ends in a full or move notification followed by
 * onComplete on the listener, if one is set.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelnelix.ventures.tm_qing_news.common.chanel.IOnItemMoveListener;

import java.util.Collections;
import java.util.List;

/**
 * The channel grid: "我的频道" with the user's channels (tap removes one, long press drags it),
 * then "推荐频道" with the others (tap adds one). Every change is reported as complete.
 */
public class VideoChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IOnItemMoveListener {

    /**
     * View types; the two header types show grey text and take no clicks.
     */
    private static final int TYPE_MY_HEADER = 0;
    private static final int TYPE_MY = 1;
    private static final int TYPE_OTHER_HEADER = 2;
    private static final int TYPE_OTHER = 3;

    private final Context mContext;
    private final ItemTouchHelper mItemTouchHelper;
    /**
     * Shared with the caller and mutated here; a tap never empties it, since removing the last
     * entry is refused.
     */
    private final List<VideoCategory> mMyChannel;
    private final List<VideoCategory> mOtherChannel;
    private OnChannelListener mListener;

    public interface OnChannelListener {
        void onComplete();
    }

    public VideoChannelAdapter(Context context, ItemTouchHelper helper, List<VideoCategory> myChannel, List<VideoCategory> otherChannel) {
        mContext = context;
        mItemTouchHelper = helper;
        mMyChannel = myChannel;
        mOtherChannel = otherChannel;
    }

    public void setOnMyChannelItemClickListener(OnChannelListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 own and 2 other channels: 0 is a header, 1-3 own, 4 the second header,
        // 5-6 others, 7 items in all.
        if (position == 0) return TYPE_MY_HEADER;
        if (position <= mMyChannel.size()) return TYPE_MY;
        if (position == mMyChannel.size() + 1) return TYPE_OTHER_HEADER;
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // Two more than the channels, one for each header.
        return mMyChannel.size() + mOtherChannel.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(mContext);
        // setPadding takes pixels, so the item size does not follow screen density.
        text.setPadding(16, 24, 16, 24);
        if (viewType == TYPE_MY || viewType == TYPE_OTHER) {
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.parseColor("#F2F2F2"));
            text.setTextColor(Color.parseColor("#333333"));
        } else {
            text.setTextColor(Color.parseColor("#999999"));
        }
        // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(text) {
        };
        if (viewType == TYPE_MY) {
            text.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // Read at click time rather than bind time, because positions shift after moves;
                // minus one skips the first header.
                int position = holder.getAdapterPosition() - 1;
                // the last channel stays
                if (position < 0 || position >= mMyChannel.size() || mMyChannel.size() <= 1) return;
                // The removed channel goes to the front of the other list: tapping B in [A,B,C]
                // leaves [A,C] and puts B first among the others.
                mOtherChannel.add(0, mMyChannel.remove(position));
                changed();
            });
            text.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so no click follows it.
                mItemTouchHelper.startDrag(holder);
                return true;
            });
        } else if (viewType == TYPE_OTHER) {
            text.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // Minus the own channels and both headers: with 3 own channels, position 5 is
                // other index 0.
                int position = holder.getAdapterPosition() - mMyChannel.size() - 2;
                if (position < 0 || position >= mOtherChannel.size()) return;
                // An added channel goes to the end of the user's list.
                mMyChannel.add(mOtherChannel.remove(position));
                changed();
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_MY_HEADER:
                text.setText("我的频道");
                break;
            case TYPE_MY:
                // Same offsets as getItemViewType: one header before the own channels, two before
                // the others.
                text.setText(mMyChannel.get(position - 1).getPlate_name());
                break;
            case TYPE_OTHER_HEADER:
                text.setText("推荐频道");
                break;
            default:
                text.setText(mOtherChannel.get(position - mMyChannel.size() - 2).getPlate_name());
                break;
        }
    }

    /**
     * Moves one of the user's channels (adapter positions) while it is dragged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Turns adapter positions into list indexes; a move that starts or ends outside the own
        // block is ignored, so a drag cannot carry a channel onto a header or into the other list.
        int from = fromPosition - 1;
        int to = toPosition - 1;
        if (from < 0 || to < 0 || from >= mMyChannel.size() || to >= mMyChannel.size()) return;
        // Swaps rather than shifts; for a one-step move the two give the same order.
        Collections.swap(mMyChannel, from, to);
        notifyItemMoved(fromPosition, toPosition);
        // Called on every step of a drag, not only when it ends.
        if (mListener != null) mListener.onComplete();
    }

    private void changed() {
        // Full refresh, because both lists and the second header's position change.
        notifyDataSetChanged();
        if (mListener != null) mListener.onComplete();
    }
}
