/*
 * Binds each VideoItem to a card row that plays the video inline, with a source header, praise and
 * comment counts, and a share button. The holder constructor finds the views and sets every
 * listener once. Later, bind stores the current item in mItem, and the listeners read mItem when
 * they fire, so they always act on whatever item the row shows now. All holders share one
 * OrientationUtils. The fullscreen button replaces it with a fresh, enabled instance, and leaving
 * fullscreen returns it to portrait and turns it off. Each bind rebuilds the GSY player from the
 * holder's own option builder.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

/**
 *  样式卡片 视频列表
 */
public class VideoCardViewBinder extends ItemViewBinder<VideoItem, VideoCardViewBinder.ViewHolder> {
    /**
     * Shared by every holder this binder creates; the first holder constructed builds it, and it is
     * rebuilt for a holder's player whenever that holder opens fullscreen.
     */
    private OrientationUtils mOrientationUtils;

    /**
     * Passed to setPlayTag in bind, together with the adapter position, so the player library can
     * tell which row's player belongs to this list.
     */
    public  static final String TAG = VideoCardViewBinder.class.getName();
    /**
     * A single circle-crop option set created per binder and shared by all its holders, applied
     * only to the source logo image.
     */
    private  RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.video_list_item_style_card_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        holder.bind(item);
        // This runs on every bind, so a recycled holder that is bound again records another show
        // event for its item.
        VideoUtils.trackShow(item.getVideo_id(),"视频");
    }

    /**
     * Declared as an inner (non-static) class so each holder can read and replace the binder's
     * shared mOrientationUtils and use mOptions.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imvSource;
        private TextView tvSourceName;
        private TextView tvSourceDate;
        private TextView tvCommentCount;
        private ImageView ivComment;

        private TextView tvPraiseCount;
        private CheckBox cbPraise;
        private FcPlayer listPlayer;
        private ImageView mPlayerCover;
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        /**
         * Stays null until the first bind; every click listener reads it at click time rather than
         * capturing an item.
         */
        private VideoItem mItem;
        private int themeColor;
        private int ItemWidth;

        ViewHolder(View itemView) {
            super(itemView);
            imvSource = itemView.findViewById(R.id.imv_source);
            tvSourceName = itemView.findViewById(R.id.tv_source_name);
            tvSourceDate = itemView.findViewById(R.id.tv_source_date);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            ivComment =  itemView.findViewById(R.id.imv_comment);

            tvPraiseCount = itemView.findViewById(R.id.tv_praise_count);
            cbPraise =  itemView.findViewById(R.id.cb_praise);
            listPlayer =  itemView.findViewById(R.id.list_player);
            // Built in code instead of the layout and handed to the player as its thumbnail in
            // bind, which first detaches it from any parent it had.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.FIT_XY);
            gsyVideoOptionBuilder =new GSYVideoOptionBuilder();
            themeColor = ServerConfig.getThemeColor(itemView.getContext());
            // Card width is the screen width minus 24dp of margins; ItemWidth is computed once per
            // holder, when the holder is created.
            ItemWidth = ((WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - CommonUtils.dip2px(itemView.getContext(), 24);
            // 16:9 player height
            ViewGroup.LayoutParams layoutParams = listPlayer.getLayoutParams();
            // For example, a 1080px-wide screen at density 3 gives 1080 - 72 = 1008, and the
            // height is (int)(1008 / 1.77) = 569.
            layoutParams.height = (int) (ItemWidth / 1.77);
            listPlayer.setLayoutParams(layoutParams);

            // Null only for the first holder; later holders reuse it until they open fullscreen.
            if (mOrientationUtils == null) {
                // Built against the activity found from the item's context, with both automatic
                // rotation and the instance itself switched off.
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), listPlayer);//大部分是通过rotateWithSystem 这个控制的，其他几个参数配合使用，你可以都试试效果。
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }
            listPlayer.enableListMode();
            // The old instance's listener is released before it is replaced, so only the new,
            // enabled instance follows the device while this player is fullscreen.
            listPlayer.getFullscreenButton().setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                listPlayer.setOpenScreenListener(false);
                if (mOrientationUtils != null) {
                    mOrientationUtils.releaseListener();
                }
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), listPlayer);
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(true);
                listPlayer.startWindowFullscreen(itemView.getContext(), false, true);
            });

            listPlayer.setVideoAllCallBack(new GSYSampleCallBack(){
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Returns to portrait and disables the shared instance, so rotation stays off
                    // until the next fullscreen request.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }
            });
            ImageView imvShare = itemView.findViewById(R.id.imv_share);
            // Builds a new request on every toggle, using mItem as it stands at that moment.
            listPlayer.setOnStartDanmuListener(buttonView -> new VideoPlayRequest(listPlayer.getContext(),mItem).starVideo(buttonView.isChecked(),buttonView,mItem, "视频"));
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // Turns off and clears the player's orientation listener before leaving the list,
                // so it no longer reacts to rotation. The next bind sees null and installs a new
                // one.
                if (listPlayer.mOrientationEventListener != null && listPlayer.mOrientationEventListener.canDetectOrientation()) {
                    listPlayer.mOrientationEventListener.disable();
                    listPlayer.mOrientationEventListener = null;
                }
                Intent intent = new Intent();
                Context context= itemView.getContext();
                // Any type other than 2 or 3 opens the video player page, which gets the full item
                // and its video id.
                if(mItem.getType() == 2) {
                    // audio item
                    intent.setClass(context,AudioDetailsActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    context.startActivity(intent);
                } else if(mItem.getType() == 3) {
                    // audio theme item
                    intent.setClass(context,AudioPlayActivity.class);
                    intent.putExtra("theme_id", mItem.getThemeId());
                    context.startActivity(intent);
                } else {
                    intent.setClass(context,VideoPlayActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "视频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    context.startActivity(intent);
                }
            });

            imvShare.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                VideoUtils.hookShare(v.getContext(),mItem,"视频");
            });

            cbPraise.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Context context= v.getContext();
                // Disabled before the request is sent, so a second tap can't start another request
                // while the box stays disabled; the box itself goes to the request.
                cbPraise.setEnabled(false);
                VideoPlayRequest request = new VideoPlayRequest(context,mItem);
                request.videoPraiseRequest(cbPraise.isChecked(),cbPraise,tvPraiseCount, "视频");
            });

        }

        private void bind(VideoItem item) {
            mItem = item;
            Context context= imvSource.getContext();
            // On the first bind, or after a row click cleared the listener, installs one whose
            // callback turns the shared mOrientationUtils on or off. Otherwise it disables the
            // existing listener.
            if (listPlayer.mOrientationEventListener == null) {
                listPlayer.setOrientation((Activity) itemView.getContext(), true, enable -> mOrientationUtils.setEnable(enable));
            } else {
                listPlayer.mOrientationEventListener.disable();
            }

            tvSourceName.setText(AppInfoUtils.getAppName(context));
            tvSourceDate.setText(item.getTime());
            // When matrix_id is positive, the seeded count is added to the real one, e.g. 10 + 3
            // shows 13. Otherwise thumbsUpNumFront is shown as it is.
            int praisecount = (item.getMatrix_id()> 0 ) ? (item.getDefault_thumbs_up_num()+item.getThumbs_up_num()) : item.thumbsUpNumFront;
            tvPraiseCount.setText(String.valueOf(praisecount));

            Drawable selected;
            // A non-zero like_id shows the liked icon tinted with the theme color; zero shows the
            // plain black icon.
            if (item.getLike_id() != 0) {
                selected = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                selected.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                selected = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise_black);
            }
            cbPraise.setBackground(selected);

            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            RequestBuilder<Drawable> requestBuilder;
            AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
            // Uses the app's own icon bitmap when there is no config or its siteLogo is empty.
            if (config == null || TextUtils.isEmpty(config.siteLogo)) {
                requestBuilder = Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(context));
            } else {
                requestBuilder = Glide.with(imvSource).load(config.siteLogo);
            }
            // With a null config, visibility is left alone, so a recycled row keeps whatever the
            // previous bind set.
            if(config!=null){
                if(config.isEnableCommentNum){
                    ivComment.setVisibility(View.VISIBLE);
                    tvCommentCount.setVisibility(View.VISIBLE);
                }else {
                    ivComment.setVisibility(View.GONE);
                    tvCommentCount.setVisibility(View.GONE);
                }
                if(config.isEnableLikeNum){
                    tvPraiseCount.setVisibility(View.VISIBLE);
                    cbPraise.setVisibility(View.VISIBLE);
                }else {
                    tvPraiseCount.setVisibility(View.GONE);
                    cbPraise.setVisibility(View.GONE);
                }
            }
            requestBuilder
                    .apply(mOptions)
                    .into(imvSource);

            // A view can have only one parent, so the reused cover is removed from where the last
            // build put it before it is attached again.
            if (mPlayerCover.getParent() != null) {
                ((ViewGroup) mPlayerCover.getParent()).removeView(mPlayerCover);
            }
            Glide.with(mPlayerCover).load(item.getVideo_img()).into(mPlayerCover);
            listPlayer.setParam(item);
            // The view count shown is real plus seeded scans, e.g. 100 + 50 gives "150".
            int count = item.getScan_num();
            count += item.getDefault_scan_num();
            listPlayer.setTimeAndCount(count + "", item.getVideo_time());
            // The first transcode entry's URL wins when the list exists, is non-empty and that URL
            // is non-empty; otherwise video_src is played.
            String playUrl = item.getVideo_src();
            if(item.getTransCode()!=null
                    &&!item.getTransCode().isEmpty()&& !TextUtils.isEmpty(item.getTransCode().get(0).url))
                playUrl = item.getTransCode().get(0).url;
            // The holder's one builder is reconfigured and applied to listPlayer on every bind,
            // with the play tag and current adapter position marking which row owns the playback.
            gsyVideoOptionBuilder
                    .setThumbImageView(mPlayerCover)
                    .setIsTouchWiget(false)
                    .setIsTouchWigetFull(false)
                    .setCacheWithPlay(false)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(false)
                    .setUrl(playUrl)
                    .setPlayPosition(getAdapterPosition())
                    .build(listPlayer);
        }
    }
}
