/*
 * Feeds a two-column list of video and audio cards to a RecyclerView, sizing each cover from the
 * item's width-to-height ratio and caching that height on the item. addList swaps in the full list
 * and signals either a full refresh or an appended range. Each holder reads the app config once
 * when it is created. On tap, a holder opens a video, audio details or audio play screen, chosen
 * by the bound item's type, and passes along the last page number given to addList.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class WaterFullAdapter extends RecyclerView.Adapter<WaterFullAdapter.WaterViewHolder> {

    /**
     * Replaced wholesale by addList; getItemCount and onBindViewHolder read positions straight
     * from it.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private RoundedCornersTransform transform;
    private RequestOptions requestOptions;
    /**
     * Round crop used only for the small source logo, while the cover uses requestOptions with
     * top-rounded corners.
     */
    private RequestOptions options = new RequestOptions().circleCrop();
    /**
     * Cover width in pixels: half of the screen width after 90 px is taken off, e.g. a 1080 px
     * screen gives (1080 - 90) / 2 = 495.
     */
    private int ItemWidth;
    /**
     * Last page number passed to addList, forwarded to the video screen when a card is tapped.
     */
    private int mPage = 1;

    public WaterFullAdapter(Context mContext) {
        transform = new RoundedCornersTransform(mContext, 18, RoundedCornersTransform.CornerType.TOP);
        requestOptions = new RequestOptions().transform(transform);
        ItemWidth = (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 90) / 2;

    }

    @Override
    public WaterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WaterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_staggered_video, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(WaterViewHolder holder, int position) {
        VideoItem videoItem = videoItemList.get(position);
        holder.videoItem = videoItem;
        // The adapter position is stored as the row view's tag, which code outside the adapter can
        // read back.
        holder.itemView.setTag(position);
        if (videoItem != null) {
            // Fires on every bind, so a row that scrolls back into view is reported again.
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");

            int h;//封面高度
            // With a 495 px width and no size strings, scale is 1.5 and h = 330. With "720" by
            // "1280", scale is 0.5625 and h = 880. The value is kept in coverHeight so later binds
            // skip the parsing.
            if (videoItem.coverHeight == 0) {//第一次刷视频没有高度，需测量高度高宽比，其余时候直接利用测量结果--高度
                double scale = (TextUtils.isEmpty(videoItem.getVideo_width()) || TextUtils.isEmpty(videoItem.getVideo_height())) ? 1.5 : Double.parseDouble(videoItem.getVideo_width()) / Double.parseDouble(videoItem.getVideo_height());
                h = (int) ((double) ItemWidth / scale);
                videoItem.coverHeight = h;
            } else {
                h = videoItem.coverHeight;
            }
            // Height is fixed before Glide loads, so the card keeps its final size while the image
            // is still arriving.
            ViewGroup.LayoutParams layoutParams = holder.image_cover.getLayoutParams();
            layoutParams.height = h;
            holder.image_cover.setLayoutParams(layoutParams);

            Glide.with(holder.itemView.getContext()).load(videoItem.getVideo_img()).apply(requestOptions).into(holder.image_cover);//封面图片

            // Logo fallback order: the item's matrix logo, then the configured site logo, then the
            // app's own bitmap from AppInfoUtils.
            if (!TextUtils.isEmpty(videoItem.getMatrix_logo())) {
                Glide.with(holder.itemView.getContext()).load(videoItem.getMatrix_logo()).apply(options).into(holder.image_small);
            } else if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
                Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(options).into(holder.image_small);
            } else {
                Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(options).into(holder.image_small);//来源图标
            }

            holder.text_see_num.setText(videoItem.getScan_num() + "次播放");//播放次数
            holder.text_title.setText(videoItem.getVideo_title());//标题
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
        // Old size is captured before clearing, because the insert range below starts at this
        // index.
        int itemCount = getItemCount();
        videoItemList.clear();
        videoItemList.addAll(video);
        mPage = page;
        // Page 1 redraws everything. Later pages expect the new list to begin with the rows
        // already shown.
        if (page == 1) {
            notifyDataSetChanged();
        } else {
            // On later pages the rows appended after the old size are reported.
            notifyItemRangeInserted(itemCount, videoItemList.size() - itemCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    class WaterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind; the click listener reads it to decide which screen to open.
         */
        private VideoItem videoItem;
        private ImageView image_cover;//封面图片
        private ImageView image_small;
        private TextView text_see_num;
        private TextView text_title;
        private AppConfig.Config config;

        public WaterViewHolder(View view) {
            super(view);
            image_cover = view.findViewById(R.id.image_cover);
            image_small = view.findViewById(R.id.image_small);
            text_see_num = view.findViewById(R.id.text_see_num);
            text_title = view.findViewById(R.id.stagger_text_title);
            // Read once per holder, so later config changes do not affect the play-count
            // visibility of holders that already exist.
            config = AppConfiger.getInstance().getConfig(view.getContext());
            text_see_num.setVisibility(config != null && config.isEnableScanNum ? View.VISIBLE : View.GONE);
            // Types other than 1, 2 and 3 only record the click and open nothing.
            view.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent();
                Context context = view.getContext();
                if (videoItem.getType() == 1) {
                    intent.setClass(context, VideoDyItemActivity.class);
                    intent.putExtra("indexId", videoItem.getVideo_id());
                    intent.putExtra("platId", videoItem.getPlate_id());
                    intent.putExtra("matrix_id", videoItem.getMatrix_id());
                    intent.putExtra("page", mPage);
                    context.startActivity(intent);
                } else if (videoItem.getType() == 2) {
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    context.startActivity(intent);
                } else if (videoItem.getType() == 3) {
                    intent.setClass(context, AudioPlayActivity.class);
                    intent.putExtra("theme_id", videoItem.getThemeId());
                    context.startActivity(intent);
                }
            });
        }
    }

}
