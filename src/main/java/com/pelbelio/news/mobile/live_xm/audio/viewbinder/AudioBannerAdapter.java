/*
 * Feeds a horizontal banner with VideoItem cards from a list it owns. setVideoItemList replaces
 * that list's contents with the given items and refreshes the banner. Each card shows a square
 * rounded cover sized from the window width, the title, the time and a type-dependent count text.
 * A tap is forwarded to an optional onItemClick callback as the holder's current adapter position,
 * and the callback's owner decides what the tap does.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class AudioBannerAdapter extends RecyclerView.Adapter<AudioBannerAdapter.RecycerBannerViewHolder> {

    /**
     * Owned by the adapter. setVideoItemList copies the items into it, so later additions or
     * removals on the caller's list are not seen here.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private Context mContext;
    private RequestOptions options;
    private AudioBannerAdapter.onItemClick clickCb;

    public AudioBannerAdapter(Context context) {
        this.mContext = context;
        // One rounding transform with radius argument 6, shared by every card.
        options = new RequestOptions().transform(new GlideRoundTransform(context, 6));
    }

    @NonNull
    @Override
    public RecycerBannerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_biz_live_xm_scroll_audio, viewGroup, false);
        return new RecycerBannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycerBannerViewHolder viewHolder, int position) {
        VideoItem item = videoItemList.get(position);
        viewHolder.item = item;
        Glide.with(viewHolder.itemView.getContext()).load(item.getThumbnail()).apply(options).into(viewHolder.imageCover);
        viewHolder.mediaTitle.setText(item.getVideo_title());
        viewHolder.createTime.setText(item.getTime());
        // Types 1 and 2 format video_time and type 3 formats the information count as text. Any
        // other type keeps the recycled holder's previous text.
        if (item.getType() == 1) {
            viewHolder.tvMediaNum.setText(CommonUtils.getMediaType(viewHolder.itemView.getContext(), item.getVideo_time(), item.getType()));
        } else if (item.getType() == 2) {
            viewHolder.tvMediaNum.setText(CommonUtils.getMediaType(viewHolder.itemView.getContext(), item.getVideo_time(), item.getType()));
        } else if (item.getType() == 3) {
            viewHolder.tvMediaNum.setText(CommonUtils.getMediaType(viewHolder.itemView.getContext(), item.getInformationCount() + "", item.getType()));
        }
    }


    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    public void setVideoItemList(List<VideoItem> list) {
        // The given list must not be null, because ArrayList.addAll throws NullPointerException on
        // null. Clearing first means the result holds exactly the new items, in their order.
        videoItemList.clear();
        videoItemList.addAll(list);
        notifyDataSetChanged();
    }

    class RecycerBannerViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageCover;
        private ImageView ivMediaType;
        private TextView tvMediaNum;
        private TextView mediaTitle;
        private TextView createTime;
        private VideoItem item;

        public RecycerBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            ivMediaType = (ImageView) itemView.findViewById(R.id.media_type);
            tvMediaNum = (TextView) itemView.findViewById(R.id.tv_media_num);
            mediaTitle = itemView.findViewById(R.id.media_title);
            createTime = itemView.findViewById(R.id.create_time);

            // Makes the cover square, with each side equal to half of the window width minus 30dp.
            // For example, a 1080px window at density 3 gives (1080 - 90) / 2 = 495px for both
            // width and height.
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            int windowWith = CommonUtils.getWindowWidth(itemView.getContext());
            int padding = 30;
            layoutParams.width = (windowWith - CommonUtils.dip2px(itemView.getContext(),padding)) / 2;
            layoutParams.height = (windowWith - CommonUtils.dip2px(itemView.getContext(),padding)) / 2;
            imageCover.setLayoutParams(layoutParams);

            // The position is read at tap time through getAdapterPosition, so it follows moves
            // since the bind. It can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on unchanged.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (clickCb != null) {
                    clickCb.clickItem(getAdapterPosition());
                }
            });
        }
    }

    public void setClickCb(onItemClick clickCb) {
        this.clickCb = clickCb;
    }

    /**
     * 监听条目的点击
     */
    interface onItemClick {
        /**
         * Receives the card's adapter position at the time of the tap.
         */
        void clickItem(int position);
    }


}
