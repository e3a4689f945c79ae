/*
 * Feeds a RecyclerView with half-screen-wide cover cards, sizing each cover's height from the
 * item's width-to-height ratio and caching that height on the item. addList replaces the whole
 * list and signals either a full refresh or an appended range. A tap opens a video, audio details
 * or audio play screen, chosen by the bound item's type. For video, it also hands over the entire
 * current list.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the warning from casting the item list to a Parcelable ArrayList in the click
 * handler.
 */
@SuppressWarnings("unchecked")
public class WaterRectangleAdapter extends RecyclerView.Adapter<WaterRectangleAdapter.RectangleViewHolder> {

    /**
     * Always an ArrayList, since addList only clears and refills it, which is what makes the cast
     * in the click handler succeed.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private Context mContext;
    private int ItemWidth;

    public WaterRectangleAdapter(Context mContext) {
        this.mContext = mContext;
        // Half the screen width with no margin, e.g. a 1080 px screen gives 540.
        ItemWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2;

    }

    @NonNull
    @Override
    public WaterRectangleAdapter.RectangleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflates with the constructor's context rather than the parent's.
        return new RectangleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_biz_live_xm_water_rectangle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WaterRectangleAdapter.RectangleViewHolder holder, int position) {
        VideoItem videoItem = videoItemList.get(position);
        holder.videoItem = videoItem;
        // The adapter position is stored as the row view's tag, which code outside the adapter can
        // read back.
        holder.itemView.setTag(position);
        if (videoItem != null) {
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");

            int h;//封面高度
            // With a 540 px width and missing size strings, scale is 1.5 and h = 360. The result
            // is kept in coverHeight for later binds.
            if (videoItem.coverHeight == 0) {//第一次刷视频没有高度，需测量高度高宽比，其余时候直接利用测量结果
                double scale = (TextUtils.isEmpty(videoItem.getVideo_width()) || TextUtils.isEmpty(videoItem.getVideo_height())) ? 1.5 : Double.parseDouble(videoItem.getVideo_width()) / Double.parseDouble(videoItem.getVideo_height());
                h = (int) ((double) ItemWidth / scale);
                videoItem.coverHeight = h;
            } else {
                h = videoItem.coverHeight;
            }
            ViewGroup.LayoutParams layoutParams = holder.image_cover.getLayoutParams();
            layoutParams.height = h;
            // Width is set explicitly too, so the cover matches the width used for the height
            // calculation.
            layoutParams.width = ItemWidth;
            holder.image_cover.setLayoutParams(layoutParams);

            // Loaded without any transform, unlike the rounded covers in the staggered list.
            Glide.with(holder.itemView.getContext()).load(videoItem.getVideo_img()).into(holder.image_cover);//封面图片
        }
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * 替换视频数据并刷新页面
     */
    public void addList(List<VideoItem> video, int page) {
        // Old size is captured before clearing, because the insert range starts here.
        int itemCount = getItemCount();
        videoItemList.clear();
        videoItemList.addAll(video);
        // Later pages expect the new list to begin with the rows already shown.
        if (page == 1) {
            notifyDataSetChanged();
        } else {
            // The rows appended after the old size are reported.
            notifyItemRangeInserted(itemCount, videoItemList.size() - itemCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position.
        return position;
    }

    class RectangleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind; the click listener reads it.
         */
        private VideoItem videoItem;
        private ImageView image_cover;//封面图片

        public RectangleViewHolder(View view) {
            super(view);
            image_cover = view.findViewById(R.id.image_cover);
            view.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent();
                Context context = view.getContext();
                if (videoItem.getType() == 1) {
                    intent.setClass(context, VideoDyItemActivity.class);
                    // Passes the live list under the "date" key, so the video screen receives
                    // every currently loaded item, not just the tapped one.
                    intent.putParcelableArrayListExtra("date", (ArrayList<? extends Parcelable>) videoItemList);
                    intent.putExtra("indexId", videoItem.getVideo_id());
                    intent.putExtra("platId", videoItem.getPlate_id());
                    intent.putExtra("matrix_id", videoItem.getMatrix_id());
                    context.startActivity(intent);
                } else if (videoItem.getType() == 2) {
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    context.startActivity(intent);
                } else if (videoItem.getType() == 3) {
                    // Type 3 opens the play screen by theme id only.
                    intent.setClass(context, AudioPlayActivity.class);
                    intent.putExtra("theme_id", videoItem.getThemeId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
