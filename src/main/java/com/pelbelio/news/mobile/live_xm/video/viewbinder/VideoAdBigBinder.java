/*
 * Binds a VideoItem to a large advert card that shows the first ad in its ad list, with name,
 * brand, image and an optional tag. The bind stores that ad on the holder, and the holder's click
 * listener, set once in its constructor, reads it at tap time to open ExternalH5Activity with the
 * ad's external URL. When an item has no ads, the bind clears every view and the stored ad, so a
 * recycled card shows nothing from its previous item.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class VideoAdBigBinder extends ItemViewBinder<VideoItem, VideoAdBigBinder.AdBingViewHolder> {

    @NonNull
    @Override
    protected AdBingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_biz_live_xm_advertis_big, parent, false);
        return new AdBingViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull AdBingViewHolder holder, @NonNull VideoItem videoItem) {
        // Only the first ad in the list is shown; with a null or empty list the views are cleared.
        if (videoItem.getAdRespList() != null && !videoItem.getAdRespList().isEmpty()) {
            // Storing the ad on the holder lets the click listener use whichever item was bound
            // last.
            holder.adResp = videoItem.getAdRespList().get(0);
            holder.tvTitle.setText(videoItem.getAdRespList().get(0).getName());

            holder.tvBrand.setText(videoItem.getAdRespList().get(0).getBrand_name());

            Glide.with(holder.itemView.getContext()).load(videoItem.getAdRespList().get(0).getResource_url()).into(holder.newsThumbnail);

            // VISIBLE is set explicitly because a recycled holder may still have GONE from an
            // earlier item without a tag.
            if (!TextUtils.isEmpty(videoItem.getAdRespList().get(0).getTag())) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(videoItem.getAdRespList().get(0).getTag());
            } else {
                holder.tvType.setVisibility(View.GONE);
            }

        } else {
            holder.adResp = null;
            holder.tvTitle.setText(null);
            holder.tvBrand.setText(null);
            // Loading a null model cancels any earlier load into the thumbnail, so the previous
            // ad's image is not left showing.
            Glide.with(holder.itemView.getContext()).load((String) null).into(holder.newsThumbnail);
            holder.tvType.setVisibility(View.GONE);
        }
    }

    class AdBingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView newsThumbnail;
        private TextView tvBrand;
        private TextView tvType;
        /**
         * Null when the last bind found no ad; a click then does nothing.
         */
        VideoAdResp adResp;

        public AdBingViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            newsThumbnail = view.findViewById(R.id.news_thumbnail);
            tvBrand = view.findViewById(R.id.tv_brand);
            tvType = view.findViewById(R.id.tv_type);
            view.setOnClickListener(v -> {
                if (adResp == null) {
                    return;
                }
                // The click is tracked only after the null check, so taps on an empty card are not
                // recorded.
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent(view.getContext(), ExternalH5Activity.class);
                // The ad's external URL is sent under the "h5_url" key.
                intent.putExtra("h5_url", adResp.getExternal_url());
                view.getContext().startActivity(intent);
            });
        }
    }
}
