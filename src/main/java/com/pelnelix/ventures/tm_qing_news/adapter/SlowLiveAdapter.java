/*
 * Shows live entries as a row of cover cards, each a third of the usable window width, and tells
 * one OnSelectLiveListener which position was tapped. addList replaces the whole list. Binding
 * reads each entry's moduleInfo to load the cover with Glide, set the title, and style the overlay
 * as playing or idle. The listener receives only the position and must look the entry up itself.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class SlowLiveAdapter extends RecyclerView.Adapter<SlowLiveAdapter.SlowListViewHolder> {

    private OnSelectLiveListener onSelectLiveListener;

    public interface OnSelectLiveListener {
        void onSelected(int pos);
    }

    private List<Information> liveModuleInfos = new ArrayList<>();

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder created for one position at another, and onCreateViewHolder runs for each new
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @NonNull
    @Override
    public SlowListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlowListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slow_live_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlowListViewHolder holder, int position) {
        LiveModuleInfo moduleInfo = liveModuleInfos.get(position).moduleInfo;
        // Rows whose moduleInfo is null are cleared so they show no cover, title or overlay.
        if (moduleInfo == null) {
            // Clearing the Glide request cancels any pending cover load for this ImageView, so an
            // earlier image cannot arrive after the row is blanked.
            Glide.with(holder.itemView).clear(holder.imageCover);
            holder.imageCover.setImageDrawable(null);
            holder.mTvTitleLive.setText("");
            holder.viewCoverFloor.setBackground(null);
            return;
        }
        Glide.with(holder.itemView).load(moduleInfo.liveCover).into(holder.imageCover);
        holder.mTvTitleLive.setText(moduleInfo.name);
        // A playing entry gets a 2dp outline in the theme color and a blue title. Any other entry
        // gets a half-transparent black fill over the cover and a dark grey title.
        if (moduleInfo.isPlaying) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(CommonUtils.dip2px(holder.itemView.getContext(), 2), ServerConfig.getThemeColor(holder.itemView.getContext()));
            holder.viewCoverFloor.setBackground(drawable);
            holder.mTvTitleLive.setTextColor(Color.parseColor("#1983EE"));
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#80000000"));
            holder.viewCoverFloor.setBackground(drawable);
            holder.mTvTitleLive.setTextColor(Color.parseColor("#333333"));
        }

    }

    @Override
    public int getItemCount() {
        return liveModuleInfos.size();
    }

    /**
     * Replaces the current entries rather than appending. A null list makes ArrayList.addAll throw
     * NullPointerException after the old items are already cleared.
     */
    public void addList(List<Information> liveModuleInfoList) {
        this.liveModuleInfos.clear();
        this.liveModuleInfos.addAll(liveModuleInfoList);
        notifyDataSetChanged();
    }

    public void setOnSelectLiveListener(OnSelectLiveListener onSelectLiveListener) {
        this.onSelectLiveListener = onSelectLiveListener;
    }

    class SlowListViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageCover;
        private View viewCoverFloor;
        private TextView mTvTitleLive;
        private ConstraintLayout frameLayout;

        public SlowListViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            viewCoverFloor = itemView.findViewById(R.id.view_cover_floor);
            mTvTitleLive = itemView.findViewById(R.id.tv_title_live);
            frameLayout = itemView.findViewById(R.id.frameLayout);
            int windowWidth = UIUtils.getWindowWidth(itemView.getContext());
            // Sizes the card to a third of the window width less 24dp. For example, with a 1080px
            // window and 24dp converting to 72px, (1080 - 72) / 3 = 336px, and integer division
            // drops any remainder.
            int width = windowWidth - CommonUtils.dip2px(itemView.getContext(), 24);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            layoutParams.width = width / 3;
            frameLayout.setLayoutParams(layoutParams);

            // The overlay gets the same width, so the outline or dim fill covers exactly the card.
            ViewGroup.LayoutParams params = viewCoverFloor.getLayoutParams();
            params.width = layoutParams.width;
            viewCoverFloor.setLayoutParams(params);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (onSelectLiveListener != null) {
                        // getAdapterPosition is read at click time and is RecyclerView.NO_POSITION
                        // (-1) when the holder has no current position; the listener receives that
                        // value unchanged.
                        onSelectLiveListener.onSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
