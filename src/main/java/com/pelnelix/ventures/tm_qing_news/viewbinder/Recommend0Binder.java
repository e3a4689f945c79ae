/*
 * Binds a RecommendInfo to a text-only news row with source, date and title, and opens the item
 * through NavigateUtils.recommNnavigate when the row is tapped. onBindViewHolder stores the info
 * in the holder, and the click listener, created once in the constructor, reads it at tap time.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;

import me.drakeet.multitype.ItemViewBinder;

public class Recommend0Binder extends ItemViewBinder<RecommendInfo, Recommend0Binder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent,false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo resource) {
        holder.info = resource;
        // Called on every bind, so a row scrolled back into view passes its item id again.
        Track.showItem(resource.getItemId());
        // 无资源时隐藏
        if (TextUtils.isEmpty(resource.getResource()))
            holder.newsSource.setVisibility(View.GONE);
        else {
            // VISIBLE must be restored here because a recycled row may have been hidden by an
            // earlier item with no source.
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(resource.getResource());
        }
        // The 1000L literal makes the multiplication long, so a large value such as 2,000,000,000
        // does not overflow int before it is formatted.
        holder.newsDate.setText(UIUtils.getTimeFormatText(resource.getPublishTime() * 1000L));
        holder.title.setText(resource.getTitle());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RecommendInfo info;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            newsDate = view.findViewById(R.id.news_date);
            newsSource = view.findViewById(R.id.news_source);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.recommNnavigate(view.getContext(),info);
                }
            });
        }
    }
}
