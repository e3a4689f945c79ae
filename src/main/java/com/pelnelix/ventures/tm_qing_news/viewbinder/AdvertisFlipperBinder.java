/*
 * Binds a news item's advert list into a flipping ad widget inside a list row. The flipper's own
 * FlipperNeedUpdata check decides whether the list is pushed again, so rebinding an unchanged list
 * does not reset it. Flipping runs only while more than one advert is present. Tapping an entry
 * opens that advert's external page.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper;

import me.drakeet.multitype.ItemViewBinder;

public class AdvertisFlipperBinder extends ItemViewBinder<Information, AdvertisFlipperBinder.FlipperViewHolder> {

    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new FlipperViewHolder(inflater.inflate(R.layout.item_tm_qing_news_flipper, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull Information item) {
        if (item.advertisResps == null || item.advertisResps.isEmpty()) {
            return;
        }

        // This gate keeps scrolling from restarting the flipper on every rebind, because data and
        // flipping state change only when the widget reports new content.
        if (holder.flipper.FlipperNeedUpdata(item.advertisResps)) {
            holder.flipper.setDatas(item.advertisResps);

            // A single advert has nothing to flip to, so any flipping left over from a previous,
            // longer list is stopped.
            if (item.advertisResps.size() > 1) {
                holder.flipper.startFlipping();
            } else {
                holder.flipper.stopFlipping();
            }
        }
    }

    static class FlipperViewHolder extends RecyclerView.ViewHolder {
        private AdViewFlipper flipper;

        FlipperViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);

            // The listener is registered once per holder and receives the tapped advert, so it
            // does not depend on which item was bound last.
            flipper.setOnAdItemClickListener(resp -> NavigateUtils.navigate2ExternalH5(itemView.getContext(), resp.getTitle(), resp.getTitle()
                    , resp.getExternal_url(), resp.getResource_url(), 0));
        }
    }
}
