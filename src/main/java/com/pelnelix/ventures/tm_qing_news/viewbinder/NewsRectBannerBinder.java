/*
 * Binds an Information item to a single banner image whose proportions come from the item, with an
 * optional live state. onBindViewHolder stores the item, logs an impression, sets the image ratio
 * and loads the first thumbnail. It then switches the BaseViewHolder live display by moduleName.
 * The holder's click listener navigates with the last bound item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class NewsRectBannerBinder extends ItemViewBinder<Information, NewsRectBannerBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_rect_banner_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        holder.item = item;
        Track.showItem(item.informationId);
        if (item.informationExtend != null) {
            float ratio = 2.0f; // 2.0等同于2:1，即是宽高比的结果
            // A positive widthHeight replaces the default, and the result is about its reciprocal:
            // 2 gives 10000 / 200 / 100 = 0.5, and 4 gives 0.25. Zero or a negative value keeps
            // 2.0.
            if (item.informationExtend.widthHeight > 0) {
                ratio = 10000 / (item.informationExtend.widthHeight * 100) / 100f;
            }
            // When informationExtend is null, setRatio is not called and the view keeps whatever
            // ratio it already had.
            holder.imv.setRatio(ratio);
        }
        String avatarUrl = item.thumbnail;
        // Checks thumbnail for a comma and splits it, taking its first entry.
        if (!TextUtils.isEmpty(item.thumbnail) && item.thumbnail.contains(",")) {
            avatarUrl = item.thumbnail.split(",")[0];
        }
        // A null thumbnail is passed to Glide unchanged, and the view then shows the placeholder
        // image, which is also the error image.
        GlideApp.with(holder.imv).load(avatarUrl).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(holder.imv);

        // Only moduleName "fslive" gets the live display. Otherwise moduleInfo is cleared and the
        // live view hidden, so a reused holder shows nothing from a previous live item.
        if ("fslive".equals(item.moduleName)) {
            holder.moduleInfo = item.moduleInfo;
            holder.setLive();
        } else {
            holder.moduleInfo = null;
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
        }

    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private RatioImageView imv;

        ViewHolder(View itemView) {
            super(itemView);
            imv = (RatioImageView) itemView.findViewById(R.id.news_thumbnail);


            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);

                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }
    }
}
