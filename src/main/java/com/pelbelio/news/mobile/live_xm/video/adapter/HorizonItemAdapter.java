/*
 * Supplies a horizontal RecyclerView with cards that show either a video or audio item or an ad.
 * addList replaces the backing list and redraws every row only when the incoming list differs.
 * onBindViewHolder fills a card and stores its VideoItem on the holder. The holder's click
 * listener reads that stored item to choose which screen to open.
 */
package com.pelbelio.news.mobile.live_xm.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class HorizonItemAdapter extends RecyclerView.Adapter<HorizonItemAdapter.HorItemViewHolder> {

    /**
     * Backing list, starts empty and is only replaced through addList, so it is never null.
     */
    private List<VideoItem> videoItems = new ArrayList<>();

    @NonNull
    @Override
    public HorItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HorItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_horzon, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HorItemViewHolder horItemViewHolder, int i) {
        VideoItem videoItem = videoItems.get(i);
        // Stored on the holder because holders are recycled; onItemClick must act on the item
        // bound most recently, not the one the holder was created for.
        horItemViewHolder.videoItem = videoItem;
        if (videoItem.getIs_adv() == 1) {
            // An ad item with a null or empty ad list gets only the item reference above; no view
            // is updated.
            if (videoItem.getAdRespList() == null || videoItem.getAdRespList().isEmpty()) return;
            Glide.with(horItemViewHolder.itemView.getContext()).load(videoItem.getAdRespList().get(0).getResource_url()).into(horItemViewHolder.imageView);
            horItemViewHolder.text_child_title.setText(videoItem.getAdRespList().get(0).getName());
            if (!TextUtils.isEmpty(videoItem.getAdRespList().get(0).getTag())) {
                horItemViewHolder.item_type.setVisibility(View.VISIBLE);
                horItemViewHolder.item_type.setText(videoItem.getAdRespList().get(0).getTag());
            } else {
                horItemViewHolder.item_type.setVisibility(View.GONE);
            }
            // Ad cards show neither creation time nor duration, and a holder recycled from a video
            // row would otherwise keep them visible.
            horItemViewHolder.text_creat_time.setVisibility(View.GONE);
            horItemViewHolder.tv_video_time.setVisibility(View.GONE);
            return;
        }
        Glide.with(horItemViewHolder.itemView.getContext()).load(videoItem.getVideo_img()).into(horItemViewHolder.imageView);
        horItemViewHolder.text_child_title.setText(videoItem.getVideo_title());
        horItemViewHolder.text_creat_time.setText(videoItem.getTime());
        horItemViewHolder.text_creat_time.setVisibility(View.VISIBLE);
        // The tag label is only for ads, so it is hidden here in case this holder last showed an
        // ad.
        horItemViewHolder.item_type.setVisibility(View.GONE);
        // Runs on every bind of a non-ad item, so scrolling a card out and back reports it again.
        VideoUtils.trackShow(videoItem.getVideo_id(),"视频");
        if (!TextUtils.isEmpty(videoItem.getVideo_time())) {
            horItemViewHolder.tv_video_time.setText(videoItem.getVideo_time());
            horItemViewHolder.tv_video_time.setVisibility(View.VISIBLE);
        } else {
            horItemViewHolder.tv_video_time.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * The list is replaced only when sizes differ or the new list lacks some current element,
     * compared by equals; e.g. current [A, B] and new [B, A] have the same size and containsAll is
     * true, so the reorder is ignored and nothing redraws. The list must not be null.
     */
    public void addList(List<VideoItem> list) {
        if (videoItems.size() != list.size()) {
            videoItems.clear();
            videoItems.addAll(list);
            notifyDataSetChanged();
        } else {
            if (!list.containsAll(videoItems)) {
                videoItems.clear();
                videoItems.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    static class HorItemViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageView;
        private TextView text_child_title;
        private TextView tv_video_time;
        private TextView item_type;
        private TextView text_creat_time;
        private ConstraintLayout linear_hor_item;
        private VideoItem videoItem;

        HorItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.child_image);
            this.text_child_title = itemView.findViewById(R.id.text_child_title);
            this.linear_hor_item = itemView.findViewById(R.id.linear_hor_item);
            this.item_type = itemView.findViewById(R.id.item_type);
            this.tv_video_time = itemView.findViewById(R.id.tv_video_time);
            this.text_creat_time = itemView.findViewById(R.id.text_creat_time);
            // Example: with a 1080 px window and dip2px returning 75 for 25, 1080 - 75 = 1005 and
            // 1005 / 1.98 = 507.57, which the int cast truncates to 507 px per card.
            int windowWidth = CommonUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(), 25);
            // Relies on itemView already having layout params, which inflating with the parent and
            // attachToRoot false provides; that params object is then passed to linear_hor_item.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = (int) (windowWidth / 1.98);
            linear_hor_item.setLayoutParams(params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported to the tracker before navigation starts.
                    AutoTrackerAgent.onViewClick(v);
                    onItemClick(v);
                }
            });
        }

        /**
         * Ads open ExternalH5Activity with the first ad's external URL, type 1 opens
         * VideoPlayActivity, and type 2 opens AudioDetailsActivity with an extra module name; any
         * other type does nothing. It reads videoItem, which is set only in onBindViewHolder.
         */
        final void onItemClick(View view) {
            Context context = view.getContext();
            if (videoItem.getIs_adv() == 1) {
                if (videoItem.getAdRespList() == null || videoItem.getAdRespList().isEmpty()) return;
                VideoAdResp videoAdResp = videoItem.getAdRespList().get(0);
                Intent external = new Intent(context, ExternalH5Activity.class);
                external.putExtra("h5_url", videoAdResp.getExternal_url());
                context.startActivity(external);
                return;
            }
            if (videoItem.getType() == 1) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // The whole item is passed along with its id, so VideoItem must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("detail", videoItem);
                intent.putExtra("video_id", videoItem.getVideo_id());
                context.startActivity(intent);
            } else if (videoItem.getType() == 2) {
                Intent intent = new Intent(context, AudioDetailsActivity.class);
                intent.putExtra("detail", videoItem);
                intent.putExtra("moduleName", "音频");
                intent.putExtra("video_id", videoItem.getVideo_id());
                context.startActivity(intent);
            }
        }
    }
}
