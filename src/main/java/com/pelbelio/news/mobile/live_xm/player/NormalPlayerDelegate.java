/*
 * Binds the controls of a player layout (click count and duration row, back button, favourite
 * checkbox, title, loading animation, pause and watermark ad panels) to an FcPlayer, then updates
 * them when the player calls the overridden hooks. init has to run first, because it looks up
 * every view and attaches the listeners, and most later methods use those fields without a null
 * check. A tap on the favourite checkbox is handed to player.onStar, and the checked state sets
 * the checkbox background. Each ad panel loads its image with Glide, and tapping it opens the
 * player's link in ExternalH5Activity. List mode hides navigation and lets setParam fill the
 * title.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class NormalPlayerDelegate extends BasePlayerDelegate {

    /**
     * Public and not final, so other code can read or reassign the layout used for this player.
     */
    public static int sLayoutId = R.layout.fc_layout_player;

    //返回按钮
    private View mBack;
    //当前点击数和时长
    private View mCountsTimeLayout;
    private TextView mTvCount;
    private TextView mTvTime;
    
    //暂停广告布局
    private View mPauseLayout;
    //水印广告布局
    private View mWaterLayout;

    //收藏
    private CheckBox mCbStar;

    private TextView videoTitle;
    private PlayerLoadingView loadingView;

    /**
     * Owning player, stored by init; changeUiToNormal asks it whether playback is active.
     */
    private FcPlayer mGSYVideoPlayer;

    /**
     * Set only by enableListMode and never cleared here; setParam writes the title only when it is
     * true.
     */
    private boolean listMode = false;

    public NormalPlayerDelegate(Context context) {super(context);}

    @Override
    protected void init(Context context, FcPlayer player){
        mGSYVideoPlayer = player;
        mCountsTimeLayout = player.findViewById(R.id.ll_counts_time);
        mBack = player.findViewById(R.id.back);

        mTvCount = player.findViewById(R.id.tv_counts);
        mTvTime = player.findViewById(R.id.tv_time_long);

        mPauseLayout = player.findViewById(R.id.pause_video_ad_layout);
        mWaterLayout = player.findViewById(R.id.water_ad_layout);

        mCbStar = player.findViewById(R.id.cb_star);
        videoTitle = player.findViewById(R.id.tv_video_title);
        loadingView = player.findViewById(R.id.loading_constom);

        // The click is tracked first, then the checkbox is handed to the player, which decides
        // what the favourite tap does.
        mCbStar.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            player.onStar(mCbStar);
        });

        // This fires both for user taps and for setChecked in setParam, so the background always
        // follows the checked state, however it was set.
        mCbStar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //换收藏背景
            if (isChecked) {
                try {
                    // Color.parseColor throws on a string it cannot read; the catch below then
                    // leaves the previous background in place. SRC_ATOP tints only the icon's
                    // opaque pixels.
                    int theme = Color.parseColor(TMSharedPUtil.getTMThemeColor(mCbStar.getContext().getApplicationContext()));
                    Drawable play = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                    play.setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
                    mCbStar.setBackground(play);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The unchecked state uses the plain icon, so the theme tint goes away again.
                    Drawable play = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                    mCbStar.setBackground(play);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //关闭暂停广告按钮
        TextView tv1 = mPauseLayout.findViewById(R.id.text_close_ad);
        tv1.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            mPauseLayout.setVisibility(View.GONE);
        });

        //暂停外链打开
        mPauseLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(context, ExternalH5Activity.class);
            intent.putExtra("h5_url", player.pauseExternal);
            context.startActivity(intent);
            mPauseLayout.setVisibility(View.GONE);
        });

        //关闭水印广告按钮
        TextView tv2 = mWaterLayout.findViewById(R.id.text_remark_close_ad);
        tv2.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            mWaterLayout.setVisibility(View.GONE);
        });

        //水印外链打开
        mWaterLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(context, ExternalH5Activity.class);
            intent.putExtra("h5_url", player.waterExternal);
            context.startActivity(intent);
        });

    }

    @Override
    protected void hideCustomLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stop();
        }
    }

    @Override
    protected void showCustomLoading() {
        //先关闭再show
        hideCustomLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    protected void setParam(VideoItem param){
        // A null item or a star_id of 0 means not favourited. Through the listener above,
        // setChecked also swaps the background.
        mCbStar.setChecked(param != null && param.getStar_id() != 0);    //是否已收藏
        if (param != null && listMode) {
            videoTitle.setText(param.getVideo_title());
        }
    }

    @Override
    protected void changeUiToNormal() {
        // INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden.
        mCountsTimeLayout.setVisibility(mGSYVideoPlayer.isInPlayingState() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        mCountsTimeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void release() {
    }

    @Override
    protected void setTimeAndCount(String count, String time) {
        // Stays empty if count is null, because the exception is swallowed. Example: "123456" has
        // length 6, greater than 4, giving "12" + "." + "3" + "万次" = "12.3万次". The last three
        // digits are cut off, not rounded. "1234" becomes "1234次".
        String countShow = "";
        try {
            if (count.length() > 4) {
                countShow = count.substring(0, count.length()-4) + "." + count.substring(count.length()-4, count.length()-3) + "万次";
            } else {
                countShow = count + "次";
            }
        } catch (Exception e) {}

        if(mTvCount!=null){
            mTvCount.setText(countShow);
        }
        if(mTvTime!=null){
            mTvTime.setText(time);
        }
    }

    @Override
    protected void showPauseAd(String url, String deLink) {
        mPauseLayout.setVisibility(View.VISIBLE);
        ImageView imageAd = mPauseLayout.findViewById(R.id.image_ad);
        // Glide ties the request to the panel view, and the image goes into the panel's image_ad
        // view.
        Glide.with(mPauseLayout).load(url).into(imageAd);
    }

    @Override
    protected void hidePauseAD() {
        if (mPauseLayout != null) {
            mPauseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showWaterAd(String url, String deLink) {
        mWaterLayout.setVisibility(View.VISIBLE);
        ImageView imageAd = mWaterLayout.findViewById(R.id.image_remark_ad);
        Glide.with(mWaterLayout).load(url).into(imageAd);
    }

    @Override
    protected void enableListMode() {
        // The title is only filled by later setParam calls; a title already shown is not changed
        // here.
        listMode = true;
        if (mBack != null) {
            mBack.setVisibility(View.GONE);
        }
        if (mCbStar != null) {
            mCbStar.setVisibility(View.GONE);
        }
    }
}
