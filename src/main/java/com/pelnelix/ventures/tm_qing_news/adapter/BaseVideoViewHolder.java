/*
 * Shows one news video inside a RecyclerView row. The constructor finds the player, sizes it from
 * the screen width, and wires fullscreen entry and exit to an orientation helper. That helper
 * stays disabled except while fullscreen is open. bindView then fills the player from an
 * Information item and rebuilds its options around a cover ImageView. The cover ImageView and the
 * option builder are created once per holder and reused on every bind.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;

public abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = BaseVideoViewHolder.class.getName();
    /** 播放时的旋转工具类 */
    private OrientationUtils mOrientationUtils;

    private NewsItemPlayer newsPlayer;
    private ImageView mPlayerCover;
    /** 视频配置 */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    public BaseVideoViewHolder(View view) {
        super(view);
        mPlayerCover = new ImageView(view.getContext());
        mPlayerCover.setScaleType(ImageView.ScaleType.FIT_XY);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

        newsPlayer = view.findViewById(R.id.news_player);

        //初始化播放时的旋转工具类
        if (mOrientationUtils == null){
            // Rotation starts disabled and does not follow the system setting, so a row in the
            // list never rotates the screen on its own.
            mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(view.getContext()), newsPlayer);
            mOrientationUtils.setRotateWithSystem(false);
            mOrientationUtils.setEnable(false);
        }
        //设置播放器的高度
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = newsPlayer.getLayoutParams();
        // The height follows the display width, e.g. width 1080 gives (int)(1080 / 1.77) = 610
        // pixels.
        params.height = (int) (width / 1.77);
        newsPlayer.setLayoutParams(params);

        newsPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                //直接横屏
                mOrientationUtils.setEnable(true);
                newsPlayer.startWindowFullscreen(view.getContext(), false, true);
                newsPlayer.showBackIcon();
            }
        });

        newsPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // On leaving fullscreen the screen is sent back to portrait and rotation is
                // disabled again, restoring the state set in the constructor.
                mOrientationUtils.backToProtVideo();
                mOrientationUtils.setEnable(false);
                newsPlayer.showBackIcon();
                super.onQuitFullscreen(url, objects);
            }
        });
    }

    public void bindView(Information item) {
        if (item == null) return;
        newsPlayer.setParams(item);
        // The same cover view is reused on every bind and build attaches it again, so it is first
        // detached from any parent it already has.
        if (mPlayerCover.getParent() != null){
            ((ViewGroup)mPlayerCover.getParent()).removeView(mPlayerCover);
        }

        Glide.with(mPlayerCover).load(item.informationImg).into(mPlayerCover);
        String videoSrc = "";
        // An item without videoInfo leaves the URL as the empty string set just above.
        if (item.videoInfo != null){
            videoSrc = item.videoInfo.videoSrc;
        }
        // Options are rebuilt onto the player on every bind, with touch gestures off inline and in
        // fullscreen, no caching while playing, and controls hidden after 3000 ms. The class tag
        // and the current adapter position are also passed in.
        gsyVideoOptionBuilder.setThumbImageView(mPlayerCover)
                .setIsTouchWiget(false)
                .setIsTouchWigetFull(false)
                .setCacheWithPlay(false)
                .setPlayTag(TAG)
                .setShowFullAnimation(false)
                .setUrl(videoSrc)
                .setPlayPosition(getAdapterPosition())
                .setDismissControlTime(3000)
                .build(newsPlayer);
    }
}
