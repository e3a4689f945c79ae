/*
 * Binds a news list item that carries adverts into a big-image card, using only the first advert
 * response for the title, brand, picture and optional tag label. The view holder keeps that advert
 * so that its click listener, attached once when the holder is created, can open the advert's
 * external page. When the item has no adverts, binding returns early, so the holder's views and
 * stored advert stay as they were.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class AdvertisBigBinder extends ItemViewBinder<Information, AdvertisBigBinder.AdBigImageViewHolder> {
    @NonNull
    @Override
    protected AdBigImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AdBigImageViewHolder(inflater.inflate(R.layout.item_tm_qing_news_advertis_big, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AdBigImageViewHolder holder, @NonNull Information item) {
        if (item.advertisResps == null || item.advertisResps.isEmpty()) {
            return;
        }

        // The advert is stored on the holder because the click listener is created once per holder
        // in the constructor. Recycled holders must open whichever advert was bound most recently.
        holder.advertisResp = item.advertisResps.get(0);
        holder.tvTitle.setText(item.advertisResps.get(0).getName());
        holder.tvBrand.setText(item.advertisResps.get(0).getBrand_name());
        Glide.with(holder.itemView.getContext())
                .load(item.advertisResps.get(0).getResource_url())
                .into(holder.newsThumbnail);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the label. The explicit
        // GONE is needed because a recycled holder may still show the previous item's tag.
        if (!TextUtils.isEmpty(item.advertisResps.get(0).getTag())) {
            holder.tvType.setText(item.advertisResps.get(0).getTag());
            holder.tvType.setVisibility(View.VISIBLE);
        } else {
            holder.tvType.setVisibility(View.GONE);
        }
    }

    class AdBigImageViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvBrand;
        private ImageView newsThumbnail;
        private TextView tvType;

        private AdvertisResp advertisResp;

        public AdBigImageViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBrand = itemView.findViewById(R.id.tv_brand);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.tv_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // advertisResp stays null until a bind that carries at least one advert, so
                    // clicks before then are only tracked.
                    if (advertisResp == null) {
                        return;
                    }
                    // The advert's title fills both title arguments, and its resource URL is
                    // passed along with the external URL.
                    NavigateUtils.navigate2ExternalH5(itemView.getContext(), advertisResp.getTitle(), advertisResp.getTitle()
                            , advertisResp.getExternal_url(), advertisResp.getResource_url(), 0);
                }
            });
        }
    }
}
