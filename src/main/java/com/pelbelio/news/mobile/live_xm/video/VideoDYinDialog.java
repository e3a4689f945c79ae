/*
 * Shows a full-width comment box at the bottom edge and sends one comment. The send button checks
 * the text and the login, disables itself while the request runs, and picks the plate or
 * short-video endpoint from platId. On a 200 answer it returns the video id and closes; on any
 * other answer it stays open for another try.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Writes a comment on a video, at the bottom of the screen: a plate video's ("platId" above 0)
 * or a matrix short video's. A sent comment answers 100011 with "videoID".
 */
public class VideoDYinDialog extends TMActivity {

    /**
     * Set only after a successful comment; closing without one leaves the Activity's default
     * result.
     */
    public static final int RESULT_COMMENTED = 100011;

    private final Disposables mDisposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_comment_input);
        // Full width, with height fitting the content, placed at the bottom of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        int videoId = getIntent().getIntExtra("videoId", 0);
        int platId = getIntent().getIntExtra("platId", 0);
        EditText input = findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请输入评论内容");
                return;
            }
            TMUser user = CommonUtils.toLogin(this);
            // Without a user nothing is sent, and the button stays enabled.
            if (user == null) return;
            // Stays disabled until an answer or an error arrives, so a second tap cannot send
            // twice.
            v.setEnabled(false);
            // A null comment id and pid 0 go where the reply screen passes the parent comment's
            // ids.
            Observable<? extends BaseResult> send = platId > 0
                    ? Api.getInstance().service.addVideoComment(videoId, user.getMember_id(), null, content)
                    : Api.getInstance().service.commentVideo(videoId, user.getMember_id(), content, 0);
            mDisposables.add(send.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        v.setEnabled(true);
                        ToastUtil.showToast(TextUtils.isEmpty(result.msg) ? "评论成功" : result.msg);
                        // Answers other than 200 show the message but keep the box open with the
                        // text still in it.
                        if (result.code == 200) {
                            setResult(RESULT_COMMENTED, new Intent().putExtra("videoID", videoId));
                            finish();
                        }
                    }, e -> {
                        v.setEnabled(true);
                        ToastUtil.showToast("评论失败，请检查网络");
                    }));
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending requests before the Activity goes away.
        mDisposables.clear();
        super.onDestroy();
    }
}
