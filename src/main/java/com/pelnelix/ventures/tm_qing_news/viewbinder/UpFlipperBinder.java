/*
 * Shows a plate's entries in a flipping ad-style widget and opens the tapped entry. Each bind logs
 * an impression for every entry, hands the whole list to the flipper, and then starts or stops the
 * flipping depending on how many entries there are.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper2;

import me.drakeet.multitype.ItemViewBinder;

public class UpFlipperBinder extends ItemViewBinder<Plates.Plate, UpFlipperBinder.FlipperViewHolder> {
    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.item_tm_qing_news_up_flipper, parent, false);
        return new FlipperViewHolder(inflate);
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    /**
     * Static nested holder, so it keeps no reference to the binder; its click handler only needs
     * the view's context.
     */
    static class FlipperViewHolder extends RecyclerView.ViewHolder {
        private AdViewFlipper2 flipper;

        FlipperViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);

            // The listener is given a position and an entry; navigation uses only the entry and
            // ignores the position.
            flipper.setOnClickListener((index, item) -> NavigateUtils.navigate(itemView.getContext(), item));
        }

        private void bind(Plates.Plate item) {
            // Every entry is logged as shown on each bind, including those the flipper has not yet
            // displayed, and rebinding a recycled holder logs them again.
            for (int i = 0; i < item.serviceLists.size(); i++) {
                Track.showItem(item.serviceLists.get(i).informationId);
            }
            flipper.setDatas(item.serviceLists);
            // Flipping only makes sense with two or more entries; stopping it otherwise keeps a
            // recycled holder from still cycling after it gets a plate with one or zero entries.
            if (item.serviceLists.size() > 1) {
                flipper.startFlipping();
            } else {
                flipper.stopFlipping();
            }
        }
    }
}
