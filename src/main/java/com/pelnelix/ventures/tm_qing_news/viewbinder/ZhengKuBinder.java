/*
 * Renders one entry as a row with a head picture, a title and a keywords line, and opens the
 * details screen for it when tapped. Every bind logs an impression and stores the bound entry in
 * the holder. The click listener, set once per holder, reads that stored entry at tap time and
 * passes its used_id to the details screen.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalDetailsActivity;

import me.drakeet.multitype.ItemViewBinder;

public class ZhengKuBinder extends ItemViewBinder<Information, ZhengKuBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_zheng_ku_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // The impression is logged on every bind, so scrolling an entry off screen and back logs
        // it again.
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mHeadPic;
        private TextView mTvName;
        private TextView mTvDescription;
        /**
         * Set by bind and read by the click listener when tapped, so a recycled holder opens
         * whichever entry it currently shows.
         */
        private Information mItem;

        private ViewHolder(View itemView) {
            super(itemView);
            mHeadPic = itemView.findViewById(R.id.head_pic);
            mTvName = itemView.findViewById(R.id.info_name);
            mTvDescription = itemView.findViewById(R.id.info_description);
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                TMPoliticalDetailsActivity.start(v.getContext(), mItem.used_id);
            });
        }

        private void bind(@NonNull Information item) {
            mItem = item;
            mTvDescription.setText(item.keyWords);
            mTvName.setText(item.informationTitle);
            // The thumbnail holds comma-separated values and only the first is used: "a.jpg,b.jpg"
            // gives "a.jpg".
            String[] split = item.thumbnail.split(",");
            String headPIc = null;
            // split drops trailing empty strings, so a thumbnail of "," yields an empty array and
            // headPIc stays null.
            if (split.length > 0) {
                headPIc = split[0];
            }

            // The placeholder is shown while the image loads and is also used as the error image
            // when the load fails.
            GlideApp.with(itemView)
                    .load(headPIc)
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(mHeadPic);
        }
    }
}
