/*
 * Drives a two-section channel grid in one RecyclerView, with adapter positions mapped onto two
 * lists: a header, the user's channels, a second header, then the remaining channels. Tapping the
 * header button or long-pressing a channel toggles isEditMode, and every item is then rebound. In
 * edit mode, taps move channels between the two lists. A held move on an editable channel starts a
 * drag through the supplied ItemTouchHelper, and reorders come back through onItemMove. The
 * caller's list objects are edited in place, and every change is followed by a move notification
 * so the grid animates.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.chanel.IOnDragVHListener;
import com.pelnelix.ventures.tm_qing_news.common.chanel.IOnItemMoveListener;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.List;

public class TMNewsChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IOnItemMoveListener {

    /**
     * Delay, in milliseconds, before moveOtherToMyWithDelay sends its move notification.
     */
    private static final long ANIM_TIME = 360;

    /**
     * 我的栏目的HeaderView
     */
    public static final int TYPE_MY_CHANNEL_HEADER = 0;
    /**
     * 我的栏目
     */
    public static final int TYPE_MY = 1;
    /**
     * 其他栏目的HeaderView
     */
    public static final int TYPE_OTHER_CHANNEL_HEADER = 2;
    /**
     * 其他栏目
     */
    public static final int TYPE_OTHER = 3;


    /**
     * 我的栏目HeaderView的数量
     */
    private static final int COUNT_PRE_MY_HEADER = 1;
    /**
     * 其他栏目HeaderView的数量
     */
    private static final int COUNT_PRE_OTHER_HEADER = 2;
    private LayoutInflater mInflater;
    /**
     * Both lists are kept as given and edited in place, so the caller sees every move. Positions
     * map as 0 my header, 1 to M mine, M+1 the other header, and M+2 onward others, where M is the
     * size of my channels.
     */
    private List<PCategory.Category> mMyChannelItems, mOtherChannelItems;
    //是否处于编辑状态
    private boolean isEditMode;
    //可以编辑栏目的开始位置(可以编辑此位置及以后栏目)
    private int mFixIndex;


    /**
     * Created with the constructing thread's Looper, so delayed notifications run on that thread.
     */
    private Handler delayHandler = new Handler();
    private ItemTouchHelper mItemTouchHelper;
    private OnChannelListener channelListener;
    /**
     * Shared by every my-channel holder: it is set on ACTION_DOWN, cleared on up or cancel, and
     * compared against SPACE_TIME on each move.
     */
    private long startTime;
    private static final long SPACE_TIME = 100;

    private int themeColor;

    public TMNewsChannelAdapter(Context context, ItemTouchHelper helper,
                                List<PCategory.Category> channels,
                                List<PCategory.Category> otherChannels, int fixIndex) {
        mInflater = LayoutInflater.from(context);
        mItemTouchHelper = helper;
        mMyChannelItems = channels;
        mOtherChannelItems = otherChannels;
        // Stored as an adapter position: with fixIndex 2, positions 1 and 2 stay locked and
        // editing starts at position 3.
        mFixIndex = fixIndex + COUNT_PRE_MY_HEADER;
        themeColor = ServerConfig.getThemeColor(context);
    }

    /**
     * 该栏目是否可以编辑
     */
    private boolean canEditItem(int position) {
        return position >= mFixIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 of my channels, position 0 is my header, 1 to 5 are mine, 6 is the other header
        // and 7 onward are others.
        if (position == 0)
            return TYPE_MY_CHANNEL_HEADER;
        if (position == mMyChannelItems.size() + 1)
            return TYPE_OTHER_CHANNEL_HEADER;
        else if (position > 0 && position < mMyChannelItems.size() + 1)
            return TYPE_MY;
        else
            return TYPE_OTHER;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case TYPE_MY_CHANNEL_HEADER:
                itemView = mInflater.inflate(R.layout.item_tm_qing_news_channel_my_header, parent, false);
                MyChannelHeaderViewHolder myChannelHeaderViewHolder = new MyChannelHeaderViewHolder(itemView);
                myChannelHeaderViewHolder.tvBtnEdit.setTextColor(themeColor);
                myChannelHeaderViewHolder.titleLeft.setBackgroundColor(themeColor);
                // Toggles edit mode, and leaving it also tells the listener that editing is
                // complete. onBindViewHolder sets the same label again, because the mode switch
                // rebinds every item.
                myChannelHeaderViewHolder.tvBtnEdit.setOnClickListener(v -> {
                    AutoTrackerAgent.onViewClick(v);
                    if (!isEditMode) {
                        startEditMode((RecyclerView) parent);
                        myChannelHeaderViewHolder.tvBtnEdit.setText("完成");
                    } else {
                        cancelEditMode(((RecyclerView) parent));
                        myChannelHeaderViewHolder.tvBtnEdit.setText("管理");
                        if (channelListener != null) {
                            channelListener.onComplete();
                        }
                    }
                });
                holder = myChannelHeaderViewHolder;
                break;
            case TYPE_MY:
                itemView = mInflater.inflate(R.layout.item_tm_qing_news_chanel, parent, false);
                final MyViewHolder myViewHolder = new MyViewHolder(itemView);
                //点击我的栏目
                myViewHolder.textView.setOnClickListener(v -> {
                    AutoTrackerAgent.onViewClick(v);
                    int position = myViewHolder.getAdapterPosition();
                    if (isEditMode && canEditItem(position)) {
                        //我的栏目至少保留一个
                        if (mMyChannelItems.size() <= 1) {
                            ToastUtils.showToast(myViewHolder.itemView.getContext(), "栏目不能低于1个");
                            return;
                        }
                        moveMyToOther(myViewHolder);
                    }
                    // Outside edit mode the listener gets a list index, one less than the adapter
                    // position. In edit mode a tap never reaches the listener, even on a locked
                    // channel.
                    if (!isEditMode && channelListener != null)
                        channelListener.onClickChannel(myViewHolder.getAdapterPosition() - 1);
                });
                // 长按进入编辑模式
                myViewHolder.textView.setOnLongClickListener(v -> {
                    if (!isEditMode) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        startEditMode(recyclerView);
                        View header = recyclerView.getChildAt(TYPE_MY_CHANNEL_HEADER);
                        View tempMyHeader = recyclerView.getLayoutManager().findViewByPosition(TYPE_MY_CHANNEL_HEADER);
                        if (header == tempMyHeader) {
                            TextView tvEdit = header.findViewById(R.id.tv_edit);
                            tvEdit.setText("完成");
                        }
                    }
                    return true;
                });
                // A drag starts only on an editable channel in edit mode, and only when the finger
                // moves after being down more than SPACE_TIME ms. Returning false keeps the click
                // and long-click handlers working.
                myViewHolder.textView.setOnTouchListener((view, motionEvent) -> {
                    int position = myViewHolder.getAdapterPosition();
                    if (isEditMode && canEditItem(position)) {
                        switch (MotionEventCompat.getActionMasked(motionEvent)) {
                            case MotionEvent.ACTION_DOWN:
                                startTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                startTime = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                                    mItemTouchHelper.startDrag(myViewHolder);
                                }
                                break;
                        }
                    }
                    return false;
                });
                holder = myViewHolder;
                break;
            case TYPE_OTHER_CHANNEL_HEADER:
                itemView = mInflater.inflate(R.layout.item_tm_qing_news_channel_other_header, parent, false);
                holder = new RecyclerView.ViewHolder(itemView) {
                };
                break;
            case TYPE_OTHER:
                itemView = mInflater.inflate(R.layout.item_tm_qing_news_chanel, parent, false);
                final OtherViewHolder otherViewHolder = new OtherViewHolder(itemView);
                otherViewHolder.textView.setOnClickListener(v -> {
                    AutoTrackerAgent.onViewClick(v);
                    // Other channels ignore taps outside edit mode.
                    if (!isEditMode) {
                        return;
                    }
                    final RecyclerView recyclerView = (RecyclerView) parent;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int position = otherViewHolder.getAdapterPosition();
                    //先判断数据栏目的item(不包括头部)是否有显示在屏幕上
                    int firstVisibleItem = TYPE_MY_CHANNEL_HEADER;
                    int lastVisibleItem = TYPE_MY_CHANNEL_HEADER + mMyChannelItems.size();
                    // Looks up the view of the last of my channels at position M. indexOfChild
                    // gives -1 unless that view is an attached child, so the bottom-row check runs
                    // only when the view is on screen.
                    View view1 = layoutManager.findViewByPosition(lastVisibleItem);
                    if (recyclerView.indexOfChild(view1) >= firstVisibleItem) {
                        GridLayoutManager manager = (GridLayoutManager) layoutManager;
                        int pos = mMyChannelItems.size() - 1 + COUNT_PRE_OTHER_HEADER;
                        int lastSpanCount = manager.getSpanCount();
                        // 判断即将添加的位置是否在底部，且条目不充满一行
                        if (position == manager.findLastVisibleItemPosition() && (position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER) % lastSpanCount != 0
                                && ((pos - 1) % lastSpanCount) != 0) {
                            moveOtherToMyWithDelay(otherViewHolder);
                            return;
                        }
                    }
                    moveOtherToMy(otherViewHolder);
                });
                holder = otherViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The adapter position minus the one header gives the list index.
            myViewHolder.textView.setText(mMyChannelItems.get(position - 1).plateName);
            if (!isEditMode) {
                myViewHolder.imgEdit.setVisibility(View.INVISIBLE);
                myViewHolder.textView.setTextColor(Color.parseColor("#4B6E9F"));
            } else {
                myViewHolder.imgEdit.setVisibility(View.VISIBLE);
                // In edit mode, locked channels get the muted text color and no edit icon.
                if (canEditItem(position)) {
                    myViewHolder.textView.setTextColor(Color.parseColor("#4B6E9F"));
                    myViewHolder.imgEdit.setVisibility(View.VISIBLE);
                } else {

                    myViewHolder.textView.setTextColor(Color.parseColor("#70333333"));
                    myViewHolder.imgEdit.setVisibility(View.INVISIBLE);
                }
            }
        } else if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
            // Skips both headers and all of my channels to index the other list; with 5 of mine,
            // position 7 maps to index 0.
            otherViewHolder.textView.setText(mOtherChannelItems.get(position - COUNT_PRE_OTHER_HEADER - mMyChannelItems.size()).plateName);
            otherViewHolder.imgEdit.setVisibility(View.INVISIBLE);

        } else if (holder instanceof MyChannelHeaderViewHolder) {
            MyChannelHeaderViewHolder viewHolder = (MyChannelHeaderViewHolder) holder;
            // Keeps the button label in step with the mode after any rebind, including a
            // long-press entry.
            viewHolder.tvBtnEdit.setText(isEditMode ? "完成" : "管理");
        }
    }

    @Override
    public int getItemCount() {
        // Two headers plus both lists, so 5 and 3 channels give 10 items.
        return mMyChannelItems.size() + mOtherChannelItems.size() + COUNT_PRE_OTHER_HEADER;
    }

    /**
     * 从我的栏目向其他栏目移动item
     */
    private void moveMyToOther(final MyViewHolder holder) {
        final int position = holder.getAdapterPosition();
        int startPos = TYPE_MY_CHANNEL_HEADER + COUNT_PRE_MY_HEADER;
        // Example: with 5 of mine, tapping position 3 removes index 2 and leaves 4. The item moves
        // to position 6, the first slot after the other header, which now sits at 5, and it is
        // inserted at the head of the other list to match.
        int tempPos = position - startPos;
        if (tempPos > mMyChannelItems.size() - 1) {
            return;
        }
        PCategory.Category channelItem = mMyChannelItems.get(tempPos);
        mMyChannelItems.remove(tempPos);
        mOtherChannelItems.add(0, channelItem);
        notifyItemMoved(position, mMyChannelItems.size() + COUNT_PRE_OTHER_HEADER);
    }

    /**
     * 从其他栏目向我的栏目移
     */
    private void moveOtherToMy(final OtherViewHolder holder) {
        final int currentPosition = processItemRemoveAdd(holder);
        if (currentPosition == -1) {
            return;
        }
        // The lists change and the move is notified at once. The target is the
        // new last slot of my channels. Example: 5 mine, tap at 9 gives 6 mine, the move is 9 to
        // 6, and the other header shifts to 7.
        notifyItemMoved(currentPosition, mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER);
    }

    /**
     * 从其他栏目向我的栏目移动,延迟移动事件
     */
    private void moveOtherToMyWithDelay(final OtherViewHolder holder) {
        final int currentPosition = processItemRemoveAdd(holder);
        if (currentPosition == -1) {
            return;
        }
        // The lists change at once, but the move is announced only after ANIM_TIME ms, posted
        // through delayHandler.
        delayHandler.postDelayed(() -> {
            notifyItemMoved(currentPosition, mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER);
        }, ANIM_TIME);
    }

    /**
     * 完成数据交换,并返回该holder在整个列表的position
     */
    private int processItemRemoveAdd(OtherViewHolder holder) {
        int currentPosition = holder.getAdapterPosition();
        // Computed before the item is appended, while M is still the old size of my channels.
        int startPos =
                TYPE_MY_CHANNEL_HEADER + mMyChannelItems.size() + COUNT_PRE_OTHER_HEADER;
        int tempPos = currentPosition - startPos;
        // Returns -1 when the position lies outside the others. Callers then skip the
        // notify.
        if (tempPos < 0 || tempPos > mOtherChannelItems.size() - 1) {
            return -1;
        }
        PCategory.Category channelItem = mOtherChannelItems.get(tempPos);
        mOtherChannelItems.remove(tempPos);
        // Appends to the end, which is why callers target the new last slot of my channels.
        mMyChannelItems.add(channelItem);
        return currentPosition;
    }


    /**
     * Drag-aware holder: onItemSelected and onItemFinish switch the label background between two
     * fixed colors.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements IOnDragVHListener {
        private TextView textView;
        private ImageView imgEdit;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            imgEdit = itemView.findViewById(R.id.img_edit);

        }

        @Override
        public void onItemSelected() {
            textView.setBackgroundColor(Color.parseColor("#C64238"));
        }

        @Override
        public void onItemFinish() {
            textView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }
    }

    static class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imgEdit;

        public OtherViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            imgEdit = itemView.findViewById(R.id.img_edit);
        }
    }

    static class MyChannelHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnEdit;
        private View titleLeft;

        public MyChannelHeaderViewHolder(View itemView) {
            super(itemView);
            tvBtnEdit = itemView.findViewById(R.id.tv_edit);
            titleLeft = itemView.findViewById(R.id.title_left);
        }
    }

    //人为拖拽交换了位置
    @Override
    public void onItemMove(int srcPos, int targetPos) {
        // Converts both adapter positions to list indices, then removes and inserts at the target
        // index. Dragging from 2 to 4 takes out index 1 and puts it back at index 3, matching
        // notifyItemMoved(2, 4).
        PCategory.Category tempItem = mMyChannelItems.get(srcPos - COUNT_PRE_MY_HEADER);
        mMyChannelItems.remove(srcPos - COUNT_PRE_MY_HEADER);
        mMyChannelItems.add(targetPos - COUNT_PRE_MY_HEADER, tempItem);
        notifyItemMoved(srcPos, targetPos);
    }

    /**
     * 开启我的 编辑模式
     */
    private void startEditMode(RecyclerView recyclerView) {
        // Rebinding every item lets onBindViewHolder show or hide the edit icons and restyle
        // locked channels.
        isEditMode = true;
        notifyDataSetChanged();
    }

    /**
     * 关闭我的 编辑模式
     */
    private void cancelEditMode(RecyclerView recyclerView) {
        isEditMode = false;
        notifyDataSetChanged();
    }


    /**
     * 设置我的栏目点击事件监听器
     */
    public void setOnMyChannelItemClickListener(OnChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * onClickChannel receives an index into my channels; onComplete fires when the header button
     * ends edit mode.
     */
    public interface OnChannelListener {
        void onClickChannel(int position);

        void onComplete();
    }

}
