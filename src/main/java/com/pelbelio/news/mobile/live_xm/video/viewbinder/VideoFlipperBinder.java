/*
 * Binds a VideoItem that carries a list of ads to a row that shows them in a rotating
 * AdViewFlipper. Tapping an ad opens its external URL in ExternalH5Activity, passed as the h5_url
 * extra.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.view.AdViewFlipper;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;

import me.drakeet.multitype.ItemViewBinder;

public class VideoFlipperBinder
        extends ItemViewBinder<VideoItem, VideoFlipperBinder.FlipperViewHolder> {

    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_biz_live_xm_ad_flipper,parent, false);
        return new FlipperViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull VideoItem item) {
        // A null or empty ad list leaves the flipper with whatever it showed before.
        if (item.getAdRespList() != null
                && !item.getAdRespList().isEmpty()) {
            // Data and flipping state are reset only when FlipperNeedUpdata accepts the list;
            // otherwise the holder keeps its current content and flipping state.
            if(holder.flipper.FlipperNeedUpdata(item.getAdRespList())){
                holder.flipper.setDatas(item.getAdRespList());
                // Only a list of more than one ad rotates; a single ad is shown still.
                if (item.getAdRespList().size() > 1)
                    holder.flipper.startFlipping();
                else holder.flipper.stopFlipping();
            }
        }
    }

    class FlipperViewHolder extends RecyclerView.ViewHolder {
        AdViewFlipper flipper;

        public FlipperViewHolder(final View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);
            // Set once per holder; the listener uses the clicked ad's own URL, not the bound item,
            // so it stays correct after the holder is rebound.
            flipper.setOnAdItemClickListener(adResp -> {
                Intent intent = new Intent(itemView.getContext(), ExternalH5Activity.class);
                intent.putExtra("h5_url", adResp.getExternal_url());
                itemView.getContext().startActivity(intent);
            });
        }
    }
}
