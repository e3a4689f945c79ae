/*
 * Binds an Information item into a text-only news row with a title, a date and an optional source.
 * onBindViewHolder stores the item on the holder, records a show event and fills the views. The
 * click listener set up in the holder reads that stored item to track the click and navigate, so
 * it opens whichever item was bound last.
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
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class LocationTack0Binder extends ItemViewBinder<Information, LocationTack0Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        holder.item = item;
        Track.showItem(item.informationId);
        // The source is shown only when resource is neither null nor empty; both branches set
        // visibility, so a recycled row that showed a source hides it again.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        // The title goes through LabelHelper with 0 as its third argument, where
        // LocationTack1Binder passes 1.
        LabelHelper.showTopTitle(holder.title, item, 0);

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            newsDate = view.findViewById(R.id.news_date);

            newsSource = view.findViewById(R.id.news_source);
            // Stays hidden until a bind finds a non-empty resource.
            newsSource.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(view.getContext(), item);
                }
            });
        }
    }

}
