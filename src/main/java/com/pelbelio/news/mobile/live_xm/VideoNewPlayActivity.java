/*
 * onCreate wires the views and click handlers, then load fires four independent requests: details
 * (shown by show), the first 20 image-text entries, 10 recommended lives and the first comments.
 * Each request goes into mDisposables and reports on the main thread. A failed request only prints
 * its error, except the details request, which shows a toast. Like, star and comment require a
 * login through CommonUtils.toLogin, and a successful comment reloads the comment list. onDestroy
 * sends quitLive outside mDisposables so that clearing them doesn't cancel it.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.adapter.LiveFeatureAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.PicLiveAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A live of the first live service ("PARAM_LIVE_ID"): its replay or preview video, state and
 * summary, image-text entries, recommended lives and comments; like, star, share and comment.
 * Leaving tells the server.
 */
public class VideoNewPlayActivity extends TMActivity {

    private final Disposables mDisposables = new Disposables();
    /**
     * The two adapters are created with the activity and filled later by load through setData.
     */
    private final PicLiveAdapter mPicAdapter = new PicLiveAdapter();
    private final LiveFeatureAdapter mFeatureAdapter = new LiveFeatureAdapter();
    /**
     * Null until the details arrive; sharing does nothing before that.
     */
    private LiveDetailsRes mLive;
    private int mLiveId;
    private TextView mTitle, mInfo, mSummary;
    private LinearLayout mComments;
    private CheckBox mLike, mStar;
    private FcPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_live_detail);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        // A missing PARAM_LIVE_ID gives 0, which is still sent in every request.
        mLiveId = getIntent().getIntExtra("PARAM_LIVE_ID", 0);
        mTitle = findViewById(R.id.title);
        mInfo = findViewById(R.id.live_info);
        mSummary = findViewById(R.id.live_summary);
        mComments = findViewById(R.id.comment_list);
        mLike = findViewById(R.id.cb_like);
        mStar = findViewById(R.id.cb_star);
        mPlayer = findViewById(R.id.video_player);
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        RecyclerView pics = findViewById(R.id.pic_list);
        pics.setLayoutManager(new LinearLayoutManager(this));
        pics.setAdapter(mPicAdapter);
        RecyclerView features = findViewById(R.id.feature_list);
        features.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        features.setAdapter(mFeatureAdapter);
        // A CheckBox flips its own checked state before this listener runs, which like and star
        // rely on when they undo it.
        mLike.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            like();
        });
        mStar.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            star();
        });
        findViewById(R.id.imv_share).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (mLive != null) ShareUtil.shareLive(this, mLive);
        });
        EditText input = findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            comment(input);
        });
        // load runs only once here; comments alone are refreshed later.
        load();
    }

    private void load() {
        TMUser user = TMSharedPUtil.getTMUser(this);
        // Guests send a null member id and code instead of a user's.
        mDisposables.add(Api.getInstance().service.getLiveDetails(mLiveId, user == null ? null : user.getMember_id(), user == null ? null : user.getMember_code())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> {
                    e.printStackTrace();
                    ToastUtil.showToast("获取直播失败，请检查网络");
                }));
        mDisposables.add(Api.getInstance().service.getLiveImageTextList(mLiveId, 20, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // When data is null the adapter keeps what it had, yet is still notified.
                    if (r.data != null) mPicAdapter.setData(r.data.list);
                    mPicAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
        mDisposables.add(Api.getInstance().service.getLiveFeatureList(mLiveId, 10, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Unlike the image-text list, an empty reply hands null to the feature
                    // adapter.
                    mFeatureAdapter.setData(r.data == null ? null : r.data.list);
                    mFeatureAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
        loadComments();
    }

    private void show(LiveDetailsRes live) {
        mLive = live;
        mTitle.setText(live.getTitle());
        // 0 maps to 待直播, 1 to 直播中 and any other value to 回放; e.g. liveStatus 2, 120 viewers and a
        // start time give "回放  120 人观看  " followed by that time.
        String state = live.liveStatus == 0 ? "待直播" : live.liveStatus == 1 ? "直播中" : "回放";
        mInfo.setText(state + "  " + live.getOnline_count() + " 人观看  " + (live.startTime == null ? "" : live.startTime));
        mSummary.setText(live.getSummary());
        // A non-zero likeId or startId means the user has already liked or starred the live.
        mLike.setChecked(live.likeId != 0);
        mStar.setChecked(live.startId != 0);
        // The player is only made visible and set up when previewUrl has text; playback is not
        // started here, so the user starts it.
        if (!TextUtils.isEmpty(live.previewUrl)) {
            mPlayer.setVisibility(View.VISIBLE);
            mPlayer.setUp(live.previewUrl, true, live.getTitle());
        }
    }

    private void loadComments() {
        int member = com.pelbelio.news.mobile.live_xm.util.ServerConfig.getUserId(this);
        // First page of 20 comments; a member id of 0 is sent as null.
        mDisposables.add(Api.getInstance().service.getCommentList(mLiveId, 1, 20, member == 0 ? null : member, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Rows are removed before the null check, so a reply without data leaves the
                    // list empty.
                    mComments.removeAllViews();
                    if (r.data == null) return;
                    for (LiveCommentRes.Comment c : r.data) {
                        TextView row = new TextView(this);
                        row.setPadding(0, 8, 0, 8);
                        // Each comment is one TextView reading the username, a full-width colon,
                        // then the content.
                        row.setText(c.username + "：" + c.content);
                        mComments.addView(row);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Blank or whitespace-only text is refused before any login check.
     */
    private void comment(EditText input) {
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) return;
        mDisposables.add(Api.getInstance().service.addLiveComment(mLiveId, user.getMember_id(), content, CommonUtils.getUserName(user), user.getHead_pic())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // The server's msg is shown whatever the code, with a default text when it is
                    // empty; only code 200 clears the box and reloads the comments.
                    ToastUtil.showToast(TextUtils.isEmpty(r.msg) ? "评论成功" : r.msg);
                    if (r.code == 200) {
                        input.setText("");
                        loadComments();
                    }
                }, e -> ToastUtil.showToast("评论失败，请检查网络")));
    }

    private void like() {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            // Not signed in: the box is flipped back so the tap leaves no visible change.
            mLike.setChecked(!mLike.isChecked());
            return;
        }
        mDisposables.add(Api.getInstance().service.likeLive(mLiveId, user.getMember_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> ToastUtil.showToast(r.msg), Throwable::printStackTrace));
    }

    private void star() {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            mStar.setChecked(!mStar.isChecked());
            return;
        }
        // Besides the ids, the star request sends type 1, this class's name and a JSON text with
        // the live id, e.g. {"liveId":42} for live 42.
        mDisposables.add(Api.getInstance().service.starLive(mLiveId, user.getMember_id(), 1, getClass().getName(), "{\"liveId\":" + mLiveId + "}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> ToastUtil.showToast(r.msg), Throwable::printStackTrace));
    }

    @Override
    public void onPause() {
        // GSYVideoManager pauses the shared player when the screen is left.
        GSYVideoManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quitLive is fire and forget; it isn't added to mDisposables, so the clear on the next
        // line leaves it running.
        TMUser user = TMSharedPUtil.getTMUser(this);
        Api.getInstance().service.quitLive(mLiveId, user == null ? null : user.getMember_code())
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                }, Throwable::printStackTrace);
        mDisposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}
