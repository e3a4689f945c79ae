/*
 * Binds one Information item into a large video row. BaseVideoViewHolder.bindView handles the
 * item's video part, and this binder fills in the source, time, title and tag labels. Only the
 * title text is clickable here; a tap opens the bound item through NavigateUtils.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class BigNewsVideoItem1Binder extends ItemViewBinder<Information, BigNewsVideoItem1Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.tm_qing_news_news_item1_style_big_video_layout, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        Track.showItem(information.informationId);
        // Stored on the holder so that the title's click listener opens the item bound most
        // recently.
        holder.item = information;
        holder.bindView(information);
        // An empty or null source is hidden with GONE, so it takes no space.
        if (TextUtils.isEmpty(information.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(information.resource);
        }
        holder.newsDate.setText(information.time);
        LabelHelper.showTopTitle(holder.newsTitle, information, 1);

        // Labels are cleared first because a recycled holder keeps the last item's labels. Tags
        // are split on a literal pipe, so "a|b" yields two labels in that order.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(information.tagWords)) {
            String tagWords = information.tagWords;
            String[] tagArray = tagWords.split("[|]");
            for (int i = 0; i < tagArray.length; i++) {
                View labelView = LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView label = labelView.findViewById(R.id.lable_type);
                label.setText(tagArray[i]);
                TagHelper.setBackGround(labelView);
                holder.linearLabel.addView(labelView, i);
            }
        }
    }

    /**
     * The video views come from BaseVideoViewHolder; only the text fields and the label container
     * are looked up here.
     */
    class ViewHolder extends BaseVideoViewHolder {
        private TextView newsTitle;
        private TextView newsDate;
        private TextView newsSource;
        private Information item;
        private LinearLayout linearLabel;

        public ViewHolder(View root) {
            super(root);
            newsTitle = root.findViewById(R.id.news_title);
            newsDate = root.findViewById(R.id.news_date);
            newsSource = root.findViewById(R.id.news_source);

            linearLabel = root.findViewById(R.id.linear_label);
            // The listener sits on the title alone, not on the whole row, so this holder navigates
            // only when the title is tapped.
            newsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(v.getContext(), item);
                }
            });
        }
    }
}
