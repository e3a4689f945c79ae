/*
 * Binds an Information item to a video card. onBindViewHolder reports the item through
 * Track.showItem, stores it on the holder and passes it to the base holder's bindView. It then
 * fills the source, date, title, top marker and tag row itself. Only the title is wired for
 * navigation, and it uses whichever item was bound last.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsVideoItemBinder extends ItemViewBinder<Information, CardNewsVideoItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_news_item1_style_card_video_layout, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        Track.showItem(information.informationId);
        // This is set before bindView and before any click, because the title's listener reads it
        // at tap time.
        holder.item = information;
        holder.bindView(information);
        // A null or empty source hides the view. Both branches set visibility because holders are
        // recycled.
        if (TextUtils.isEmpty(information.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(information.resource);
        }
        holder.newsDate.setText(information.time);
        holder.newsTitle.setText(information.informationTitle);
        if (information.top == 1) {
            holder.newsTop.setVisibility(View.VISIBLE);
        } else {
            holder.newsTop.setVisibility(View.GONE);
        }
        //设置标签
        holder.linearLabel.removeAllViews();
        // The row is cleared just above so recycled rows don't keep old labels. tagWords is split
        // on a literal '|', giving one label per piece in order.
        if (!TextUtils.isEmpty(information.tagWords)) {
            String[] strings = information.tagWords.split("[|]");
            for (int i = 0; i < strings.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView tvLabel = view.findViewById(R.id.lable_type);
                tvLabel.setText(strings[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
    }

    /**
     * This is declared as an inner class, so each holder keeps a reference to its enclosing
     * binder.
     */
    class ViewHolder extends BaseVideoViewHolder {
        private Information item;
        private TextView newsTitle;
        private TextView newsTop;
        private TextView newsDate;
        private TextView newsSource;
        private LinearLayout linearLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_title);
            newsTop = itemView.findViewById(R.id.news_top);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            linearLabel = itemView.findViewById(R.id.linear_label);
            //设置置顶标识文字颜色
            newsTop.setTextColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext())));

            // Only the title opens the item. The tap is reported to AutoTrackerAgent first.
            newsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);

                    NavigateUtils.navigate(itemView.getContext(), item);
                }
             });
        }
    }
}
