/*
 * Base holder for live-stream rows. It shows a state label worked out from moduleInfo's start and
 * end times and colours the label's background. When the state equals the
 * tm_qing_news_live_state_after string, it runs a once-per-second countdown on a Handler that is
 * created the first time it is needed. When the countdown reaches 00:00:00 the label flips to the
 * "now" state. An attach/detach listener cancels the pending tick when the row leaves the window
 * and calls setLive again when it returns. Subclasses fill moduleInfo before calling setLive.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

/**
 * 功能：处理直播ViewHolder的class
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public TextView liveState;

    public TextView liveDownTime;

    /**
     * Stays null until a countdown is first started. The attach and detach handlers only act once
     * it exists.
     */
    private Handler handler;

    /**
     * Read by setLive and by every countdown tick. If it is null, setLive does nothing and a tick
     * hides the countdown.
     */
    public LiveModuleInfo moduleInfo;

    /**
     * Read once when the holder is built. Supplies the optional helpColor used in setLiveState.
     */
    private AppConfig.Config config;

    public BaseViewHolder(View root) {
        super(root);
        config = AppConfiger.getInstance().getConfig(root.getContext());
        liveState = root.findViewById(R.id.live_state);
        liveDownTime = root.findViewById(R.id.live_down_time);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Only a row still showing its live state resumes; a row rebound to a non-live
                // item has it hidden and keeps its old moduleInfo.
                if (handler != null && liveState != null && liveState.getVisibility() == View.VISIBLE) {
                    setLive();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes the pending tick so the countdown does not keep rescheduling itself
                // while the row is off screen.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
            }
        });
    }

    /**
     * 设置直播状态的特殊处理
     *
     * @param stateString 直播状态字符串
     * @param view        状态view
     */
    protected  void setLiveState(String stateString, TextView view) {
        // Picks the colour by state. The "after" state gets fixed red. The "now" state gets the
        // theme colour. Any other state gets config.helpColor if it is set, otherwise the theme
        // colour.
        int color = 0;
        Resources resources = view.getResources();
        if (TextUtils.equals(resources.getString(R.string.tm_qing_news_live_state_after), stateString)) {
            color = Color.parseColor("#F65656");
        } else {
            if (TextUtils.equals(resources.getString(R.string.tm_qing_news_live_state_now), stateString)) {
                color = ServerConfig.getThemeColor(view.getContext());
            } else if(config == null || TextUtils.isEmpty(config.helpColor)){
                color = ServerConfig.getThemeColor(view.getContext());
            }else {
                color = Color.parseColor(config.helpColor);
            }
        }
        // The view's background must be a GradientDrawable, because only its fill colour is
        // changed here.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(color);
    }

    /**
     * 设置直播状态
     */
    public void setLive(){
        // Cancels any tick already queued, so calling setLive again never runs two countdown loops
        // at once.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (moduleInfo != null && liveState != null) {
            liveState.setVisibility(View.VISIBLE);
            String stateString = UIUtils.getLiveState(liveState.getContext(), moduleInfo.startTime, moduleInfo.endTime);
            liveState.setText(stateString);
            setLiveState(stateString, liveState);
            if (TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_after), stateString)
                    && liveDownTime != null) {
                if (handler == null) {
                    handler = new Handler();
                }
                // post runs the first tick straight away instead of waiting a second.
                handler.post(runnable);
            } else {
                // The countdown view is hidden only when a handler exists. On a holder that never
                // counted down, its visibility is left as the layout set it.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    setLiveDownViewState(false);
                }
            }
        }
    }

    /**
     * 循环获取时间更新直播的状态
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick updates only if the countdown view exists. A tick that skips the update
            // does not reschedule itself, so the loop stops.
            if (liveDownTime != null) {
                updataThread();
            }
        }
    };

    /**
     * 进行判断处理，更新时间
     */
    protected void updataThread(){
        // When moduleInfo is set, it checks the remaining time until startTime. A result
        // containing 00:00:00 ends the countdown. Anything else is shown and another tick is
        // queued.
        if (moduleInfo != null) {
            String downTime = UIUtils.getRemainingTime(moduleInfo.startTime, itemView.getContext());
            if (downTime.contains("00:00:00")) {
                setLiveDownViewState(false);
                // At zero the label is switched straight to the "now" text with the red background
                // drawable, without recomputing the state through setLive.
                liveState.setText(liveState.getResources().getString(R.string.tm_qing_news_live_state_now));
                liveState.setBackground(itemView.getContext().getResources().
                        getDrawable(R.drawable.tm_qing_news_live_state_red_bg));
                handler.removeCallbacks(runnable);
            } else {
                liveDownTime.setText(downTime);
                // Each tick queues the next one 1000 ms later. The loop ends only at zero, on
                // detach, or on another setLive call.
                handler.postDelayed(runnable, 1000);
                setLiveDownViewState(true);
            }
        } else {
            setLiveDownViewState(false);
        }
    } ;

    /**
     * 直播状态的view显隐的处理
     * @param isVisiable 是否显示
     */
    public void setLiveDownViewState(boolean isVisiable){
        if (liveDownTime != null) {
            if (isVisiable) {
                // Returns early when already visible, so a tick each second does not set the same
                // visibility again.
                if (liveDownTime.getVisibility() == View.VISIBLE) {
                    return;
                }
                liveDownTime.setVisibility(View.VISIBLE);
            } else {
                liveDownTime.setVisibility(View.GONE);
            }
        }
    }

}
