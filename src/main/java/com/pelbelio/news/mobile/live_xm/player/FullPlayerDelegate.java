/*
 * Drives the full-screen player overlay: it binds the player's controls and shows pause and
 * watermark image ads that open an in-app H5 page. It also captures and shares screenshots and
 * runs a scrolling comment (danmaku) layer. init must run first, because it finds every view the
 * other methods touch. setParam stores the video, sets the star checkbox and calls loadDanmuData,
 * which fetches the video's comments off the main thread; a non-empty reply is copied into
 * mListDanmu, and the danmaku view is released and rebuilt through initDanmaku. When the rebuilt
 * view reports prepared, it starts hidden and a worker thread feeds each stored comment to
 * addDanmaku, while release nulls mDmView, which that thread and addDanmaku check before use.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.BitmapUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Most fields are declared below the methods that use them; mDmView, mCbDM, mCbStar and the ad
 * layouts stay null until init has run.
 */
public class FullPlayerDelegate extends BasePlayerDelegate {
    public static int sLayoutId = R.layout.fc_layout_full_player;

    private View mPauseLayout;
    private View mWaterLayout;
    private PlayerLoadingView loadingView;

    public FullPlayerDelegate(Context context) {
        super(context);
        mContext = context;
        mListDanmu = new ArrayList<>();
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create()).build();
        // The parser yields an empty Danmakus, so the view starts with no items and every comment
        // arrives later through addDanmaku.
        mParser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    @Override
    protected void init(Context context, FcPlayer player) {
        mDmView = player.findViewById(R.id.dm_view);
        mCbDM = player.findViewById(R.id.cb_danmu);
        mCbStar = player.findViewById(R.id.cb_star);
        mPauseLayout = player.findViewById(R.id.pause_video_ad_layout);
        mWaterLayout = player.findViewById(R.id.water_ad_layout);
        loadingView = player.findViewById(R.id.loading_constom);
        TextView pauseCloseADTv = mPauseLayout.findViewById(R.id.text_close_ad);
        pauseCloseADTv.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mPauseLayout.setVisibility(View.GONE);
        });
        mPauseLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(mContext, ExternalH5Activity.class);
            // player.pauseExternal is read when the click happens, not when the listener is set,
            // so the latest URL the player holds is opened.
            intent.putExtra("h5_url", player.pauseExternal);
            mContext.startActivity(intent);
            mPauseLayout.setVisibility(View.GONE);
        });

        TextView remarkCloseADTv = mWaterLayout.findViewById(R.id.text_remark_close_ad);
        remarkCloseADTv.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mWaterLayout.setVisibility(View.GONE);
        });
        mWaterLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(mContext, ExternalH5Activity.class);
            // Unlike the pause ad, the watermark ad stays visible after its page opens; only its
            // close text hides it.
            intent.putExtra("h5_url", player.waterExternal);
            mContext.startActivity(intent);
        });

        player.findViewById(R.id.full_portrait_cut_ib).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            shotImage(player);
        });
        player.findViewById(R.id.iv_share).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            player.onShare();
        });
        mCbStar.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            player.onStar(mCbStar);
        });
        mCbDM.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // isChecked already reflects the new state here, so checked means the user just turned
            // danmaku on.
            if (mCbDM.isChecked()) {
                if (!mDmView.isShown()) {
                    //只有dm显示出来了才应该继续dm线程
                    mDmView.showAndResumeDrawTask(0L);
                }
                Drawable drawableLeft = context.getResources().getDrawable(R.drawable.icon_danmu_open);
                // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are
                // set to its minimum size first.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                // Only the "open" icon is tinted with the server theme color; the "closed" icon
                // keeps its own colors.
                drawableLeft.setColorFilter(ServerConfig.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                mCbDM.setCompoundDrawables(null, null, drawableLeft, null);
                mCbDM.setCompoundDrawablePadding(4);
            } else {
                // Guarding on isShown avoids pausing a draw task that is already hidden.
                if (mDmView.isShown()) {
                    mDmView.hideAndPauseDrawTask();
                }
                Drawable drawableLeft = context.getResources().getDrawable(R.drawable.icon_danmu_close);
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                mCbDM.setCompoundDrawables(null, null, drawableLeft, null);
                mCbDM.setCompoundDrawablePadding(4);
            }
        });
        // Sensor-driven rotation is switched off and the helper is disabled, so turning the device
        // does not rotate the player.
        mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(context), player);
        mOrientationUtils.setRotateWithSystem(false);
        mOrientationUtils.setEnable(false);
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
        // Hiding first stops any running animation, so start always begins from a stopped view.
        hideCustomLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    protected void setParam(VideoItem param) {
        mParam = param;
        // Loading happens before the star state is set; with a null param, loadDanmuData returns
        // at once and the star is unchecked.
        loadDanmuData();
        // A nonzero star_id marks the video as starred, which checks the box and shows the pressed
        // icon tinted with the theme color.
        if (mParam != null && mParam.getStar_id() != 0) {
            mCbStar.setChecked(true);
            try {
                // Color.parseColor throws IllegalArgumentException on an unparsable string; the
                // catch then leaves the box checked but with its previous background.
                int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(mCbStar.getContext().getApplicationContext()));
                Drawable btnDraw = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                btnDraw.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                mCbStar.setBackground(btnDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCbStar.setChecked(false);
            try {
                Drawable btnDraw = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                mCbStar.setBackground(btnDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void changeUiToNormal() {

    }

    @Override
    protected void changeUiToPreparingShow() {

    }

    @Override
    protected void enableListMode() {

    }

    @Override
    protected void setTimeAndCount(String count, String time) {

    }

    /**
     * mDmView is nulled after release. Later calls that use mDmView directly, such as the toggle,
     * would then throw; addDanmaku returns early.
     */
    @Override
    protected void release() {
        // Clearing the tracked subscriptions comes before the view is released, since the comment
        // callback calls mDmView.release and initDanmaku.
        mDisposables.clear();
        mDmView.release();
        mDmView = null;
    }

    @Override
    protected void showPauseAd(String pauseAdUrl, String externalH5Url) {
        mPauseLayout.setVisibility(View.VISIBLE);
        ImageView imageAd = mPauseLayout.findViewById(R.id.image_ad);
        // Glide is bound to the layout view, so the load follows that view's lifecycle.
        Glide.with(mPauseLayout)
                .load(pauseAdUrl)
                .into(imageAd);
    }

    @Override
    protected void hidePauseAD() {
        if (mPauseLayout != null)
            mPauseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showWaterAd(String waterAdUrl, String externalH5Url) {
        mWaterLayout.setVisibility(View.VISIBLE);
        ImageView remarkERTv = mWaterLayout.findViewById(R.id.image_remark_ad);
        Glide.with(mWaterLayout)
                .load(waterAdUrl)
                .into(remarkERTv);
    }

    void shotImage(StandardGSYVideoPlayer gsyBaseVideoPlayer) {
        // The frame is captured asynchronously; a null bitmap means nothing is saved or shared.
        gsyBaseVideoPlayer.taskShotPic(bitmap -> {
            if (bitmap != null) {
                sharePic(gsyBaseVideoPlayer.getContext(), bitmap);
            }
        });
    }

    private void sharePic(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            //保存本地
            String pictureLocalUrl = BitmapUtils.saveBitmap(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots", System.currentTimeMillis() + ".jpg", bitmap);
            if (pictureLocalUrl != null) {
                TMPictureShare shareObj = new TMPictureShare();
                shareObj.setContent(pictureLocalUrl);
                // Only the local file path is passed to the share utility, not the bitmap.
                TMShareUtil.getInstance(context).shareImagePath(shareObj);
            }
        }
    }

    /**
     * Holds the comment-loading subscriptions so release can clear them.
     */
    private Disposables mDisposables = new Disposables();

    private CheckBox mCbDM;

    private CheckBox mCbStar;

    public void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap prevention covers both scrolling and top-fixed items, while the five-line cap
        // applies only to scrolling ones.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuContext = DanmakuContext.create();
        // Duplicate merging is off, so identical comments each appear as separate items.
        mDanmakuContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(5);
        mDmView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void prepared() {
                // Starting then hiding keeps the timer running while nothing is drawn, so checking
                // the danmu box can resume from the current time.
                mDmView.start();
                //弹幕默认是关闭的 在准备好后就隐藏弹幕线程
                mDmView.hideAndPauseDrawTask();
                // Comments are queued only once the view is prepared, reading whatever mListDanmu
                // holds at that moment.
                generateSomeDanmaku(mListDanmu);
            }
        });
        // prepare must run after mDanmakuContext is built, because addDanmaku creates items
        // through that context's factory.
        mDmView.prepare(mParser, mDanmakuContext);
        mDmView.showFPS(false);
        mDmView.enableDanmakuDrawingCache(true);
    }

    // 解析器对象，每个弹幕View对应一个
    private BaseDanmakuParser mParser;
    // 上下文对象，创建了一个DanmakuView就需要对应的创建一个DanmakuContext，并对其进行配置
    private DanmakuContext mDanmakuContext;

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 复用不在屏幕上的danmaku对象，可以不进行任何操作
        }
    };

    /**
     * Same list instance throughout; setListDanmu replaces its contents rather than the reference,
     * so the prepared callback always sees the latest comments.
     */
    private List<String> mListDanmu;

    private void generateSomeDanmaku(final List<String> list) {
        if (list == null) {
            return;
        }
        // 可以在子线程中直接add，add会把弹幕插入到合适的位置
        new Thread(() -> {
            for (int i = 0; i < list.size(); i++) {
                // Reading the field into a local on every pass keeps the null check and the call
                // on the same reference if release nulls mDmView meanwhile.
                DanmakuView view = mDmView;
                if (view == null) {
                    return;
                }
                // Items are spaced 1500 ms apart from the current time; for three comments at time
                // 10000 they are set to 10000, 11500 and 13000.
                addDanmaku(list.get(i), view.getCurrentTime() + 1500 * i);
            }
        }).start();
    }

    public void addDanmaku(String content, Long time) {
        DanmakuView view = mDmView;
        if (view == null) {
            return;
        }
        // Needs initDanmaku to have run, since mDanmakuContext is created there.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.padding = 5;
        danmaku.textSize = sp2px(20);
        danmaku.textColor = Color.WHITE;
        // A shadow color of 0 is fully transparent.
        danmaku.textShadowColor = 0;
        // A null time places the item at the view's current time, so it shows at once.
        danmaku.setTime(null == time ? view.getCurrentTime() : time);
        // Emoticon images are sized to the text's full line height, so they match the 20sp text.
        danmaku.text = xEmoticon.parserContent(mContext, content, getFontHeight(danmaku.textSize));
        view.addDanmaku(danmaku);
    }

    private XEmoticon xEmoticon;

    private Context mContext;

    /**
     * Scales by scaledDensity, so the user's font-size setting counts, and adds 0.5 to round; 20sp
     * at 1.33 gives 26.6 + 0.5 = 27.1, truncated to 27.
     */
    public int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative and bottom positive, so their difference is the full line height; top
        // -40.3 and bottom 10.2 give 50.5, rounded up to 51.
        return (int) Math.ceil(fm.bottom - fm.top);

    }

    public void loadDanmuData() {
        if (null == mParam) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Only the first page of at most 99 comments is requested, so longer threads show just
        // those.
        params.put("index", 1);
        params.put("page_size", 99);
        params.put("video_id", mParam.getVideo_id());
        params.put("status", 1);
        TMUser user = TMSharedPUtil.getTMUser(mContext);
        // A logged-in user is sent only when a member id is present and nonzero.
        if (null != user && user.getMember_id() != 0) {
            params.put("login_member_id", user.getMember_id());
        }

        Disposable disposable = Api.getInstance().service.getFirstVideoComment(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoCommentResult -> {
                    if (null == videoCommentResult ||
                            null == videoCommentResult.getData() ||
                            null == videoCommentResult.getData().getList())
                        return;
                    // An empty or missing list leaves the current danmaku view and mListDanmu
                    // untouched.
                    if (videoCommentResult.getData().getList().isEmpty())
                        return;
                    List<String> listComment = new ArrayList<>();
                    for (int i = 0; i < videoCommentResult.getData().getList().size(); i++) {
                        listComment.add(videoCommentResult.getData().getList().get(i).getComment_content());
                    }
                    setListDanmu(listComment);
                    // The old view state is released before initDanmaku builds a fresh context and
                    // prepares again, so each reply replaces what was shown and starts hidden.
                    mDmView.release();
                    initDanmaku();
                }, Throwable::printStackTrace);
        mDisposables.add(disposable);
    }

    private void setListDanmu(List<String> listDanmu) {
        // Ignoring null or empty input keeps the previous comments instead of wiping them.
        if (null == listDanmu || listDanmu.isEmpty()) {
            return;
        }
        mListDanmu.clear();
        mListDanmu.addAll(listDanmu);
    }

    /**
     * Set in init, nulled in release; also read from the worker thread in generateSomeDanmaku.
     */
    private DanmakuView mDmView;

    private VideoItem mParam;

    private OrientationUtils mOrientationUtils;
}
