/*
 * onCreate reads the extras, puts the preview view in camera_container, starts publishing, reports
 * the live state and arms a timer for the end time. Every way out (end button, timer, onDestroy)
 * goes through endLive, which the pushing flag lets run only once. The stop, the status report and
 * the LiveEndEvent therefore happen a single time. setLiveStatus sends each status to the first
 * live service, or to the V2 one when the app config's liveVersion is "V2".
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.publishsdk.HwCameraSurfaceView;
import com.huawei.publishsdk.HwPublisher;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Pushes a live: previews the camera in an HwCameraSurfaceView and pushes camera and microphone to
 * stream_publish_url with the Huawei publishing SDK. The live (live_id) is set to live on start, to
 * finished at end_time (ms) or when the user ends it, to interrupted when the screen is left before; then
 * LiveEndEvent makes the list reload.
 */
public class HwLivePushActivity extends AppCompatActivity {
    /**
     * Status codes sent with openOffLive and openOffLiveV2.
     */
    private static final int STATUS_LIVE = 1;
    private static final int STATUS_FINISHED = 2;
    private static final int STATUS_INTERRUPTED = 3;

    private HwPublisher mPublisher;
    private int liveId;
    /**
     * True from a successful startPublish until the first endLive; it is what stops endLive from
     * running twice, e.g. after the end button finishes the screen and onDestroy follows.
     */
    private boolean pushing;
    private final Handler handler = new Handler();
    private final Runnable endAtTime = new Runnable() {
        @Override
        public void run() {
            endLive(STATUS_FINISHED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_hw_push);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String url = getIntent().getStringExtra("stream_publish_url");
        // live_id is read as an Object so an int or a String extra both work: 42 or "42" gives 42,
        // a missing extra gives 0, and non-numeric text makes Integer.parseInt throw.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("live_id");
        liveId = id == null ? 0 : Integer.parseInt(String.valueOf(id));
        // With no end_time the default 0 makes left negative below, so no timer is set.
        long endTime = getIntent().getLongExtra("end_time", 0);
        HwCameraSurfaceView cameraView = new HwCameraSurfaceView(this);
        ((FrameLayout) findViewById(R.id.camera_container)).addView(cameraView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView tvState = findViewById(R.id.tv_push_state);
        findViewById(R.id.btn_end_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                endLive(STATUS_FINISHED);
            }
        });
        // Without a URL the screen closes before pushing becomes true, so the onDestroy call to
        // endLive returns early and never touches the null mPublisher.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.live_push_no_url, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mPublisher = new HwPublisher(cameraView);
        mPublisher.startPublish(url);
        pushing = true;
        tvState.setText(R.string.live_push_living);
        setLiveStatus(STATUS_LIVE);
        // Milliseconds until the planned end: an end_time 60000 ms after now gives left = 60000
        // and endAtTime fires a minute later; an end already past skips the timer.
        long left = endTime - System.currentTimeMillis();
        if (left > 0) {
            handler.postDelayed(endAtTime, left);
        }
    }

    @Override
    protected void onDestroy() {
        endLive(STATUS_INTERRUPTED);
        super.onDestroy();
    }

    private void endLive(int status) {
        if (!pushing) {
            return;
        }
        pushing = false;
        // The timer is dropped first so it can't fire for a live that has already ended.
        handler.removeCallbacks(endAtTime);
        mPublisher.stopPublish();
        setLiveStatus(status);
        EventBus.getDefault().post(new LiveEndEvent());
        finish();
    }

    private void setLiveStatus(int status) {
        int userId = ServerConfig.getUserId(this);
        Observable<LiveOnOffRep> ob = Api.getInstance().service.openOffLive(userId, liveId, status);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            ob = Api2.getService().openOffLiveV2(config.header, userId, liveId, status);
        }
        ob.subscribeOn(Schedulers.io())
                .subscribe(rep -> {
                }, Throwable::printStackTrace);
    }
}
