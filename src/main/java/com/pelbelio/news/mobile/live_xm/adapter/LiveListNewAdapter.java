/*
 * Binds LiveDetailsRes items to cards whose layout depends on live status. Pending rows show a
 * start time, an optional countdown and a reservation button, while live and replay rows show the
 * action buttons and a comment count. Each holder reads the theme colour and the app config once,
 * when it is created. Binding then uses that config for comment visibility, the site logo, the
 * replay badge colour and the share thumbnail. A full bind sets every field and listener, while a
 * payload bind only refreshes the countdown. The LivePlayRequest used for reservations is created
 * on the first reservation tap and then shared by all rows.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;
import com.pelbelio.news.mobile.live_xm.util.VideoTimeUtils;
import com.pelbelio.news.mobile.live_xm.video.LivePlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.xw.vrlibrary.manager.VR360ConfigBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveListNewAdapter extends RecyclerView.Adapter<LiveListNewAdapter.LiveNewViewHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so the caller's changes show up on the
     * next bind.
     */
    private List<LiveDetailsRes> mList;
    private RequestOptions mOptions;
    private LivePlayRequest request;

    public LiveListNewAdapter(Context context, List<LiveDetailsRes> liveListNew) {
        mList = new ArrayList<>();
        mList = liveListNew;
        // Circle crop applied to the creator logo.
        mOptions = new RequestOptions().transform(new CropCircleTransformation());//圆形
    }

    /**
     * Looks up every child view once per holder and caches the theme colour and config, so binds
     * do not repeat these lookups.
     */
    class LiveNewViewHolder extends RecyclerView.ViewHolder {
        //直播状态
        private TextView textState;
        //待直播的时间
        private TextView textTime;
        //预约的人数  "20人预约"
        private TextView reservationNum;
        private TextView tvReservation;

        //直播标题
        private TextView tvLiveTitle;

        //直播开始时间  10:00
        private TextView tvStartTime;
        //直播评论数
        private TextView tvLiveComment;

        private ImageView imageComment;
        //直播头图
        private ImageView imageCoverLive;
        //分享按钮
        private ImageView shareImg;

        private LinearLayout linearImgBtn;
        private LinearLayout linearCountdown;
        //VR按钮
        private ImageView imageVr360;

        private ImageView creator_logo;

        private TextView creator_name;

        /**
         * 分割线
         */
        private View view_line;

        /**
         * 关注
         */
        private TextView tv_attent;
        private int themeColor;
        private AppConfig.Config config;

        public LiveNewViewHolder(View itemView) {
            super(itemView);
            textState = itemView.findViewById(R.id.text_state);
            textTime = itemView.findViewById(R.id.text_time);
            reservationNum = itemView.findViewById(R.id.reservation_num);
            tvReservation = itemView.findViewById(R.id.tv_reservation);
            tvLiveTitle = itemView.findViewById(R.id.tv_live_title);
            tvStartTime = itemView.findViewById(R.id.tv_start_time);
            tvLiveComment = itemView.findViewById(R.id.tv_live_comment);
            imageComment = itemView.findViewById(R.id.image_comment);
            imageCoverLive = itemView.findViewById(R.id.image_cover_live);
            shareImg = itemView.findViewById(R.id.share_img);
            linearImgBtn = itemView.findViewById(R.id.linear_img_btn);
            linearCountdown = itemView.findViewById(R.id.linear_countdown);
            imageVr360 = itemView.findViewById(R.id.image_vr360);
            creator_logo = itemView.findViewById(R.id.creator_logo);
            creator_name = itemView.findViewById(R.id.creator_name);
            view_line = itemView.findViewById(R.id.view_line);
            tv_attent = itemView.findViewById(R.id.tv_attent);
            // Parsed once per holder. Color.parseColor throws IllegalArgumentException for a
            // string it cannot read as a colour, which would fail holder creation.
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
             config = AppConfiger.getInstance().getConfig(itemView.getContext());
            // With no config, the comment count and its icon keep the visibility set in the
            // layout.
            if (config != null){
                if (config.isEnableCommentNum){
                    tvLiveComment.setVisibility(View.VISIBLE);
                    imageComment.setVisibility(View.VISIBLE);
                }else {
                    tvLiveComment.setVisibility(View.GONE);
                    imageComment.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    public LiveListNewAdapter.LiveNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_new_item, parent, false);
        LiveNewViewHolder holder = new LiveNewViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LiveListNewAdapter.LiveNewViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. When it is a LiveDetailsRes, the countdown is
        // refreshed from that object rather than from mList, and it is shown only if is_count_down
        // is 1 and liveStatus is 0. A first payload of any other type leaves the row unchanged.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof LiveDetailsRes) {
                LiveDetailsRes live = (LiveDetailsRes) payloads.get(0);
                if (live.is_count_down == 1 && live.liveStatus == 0) {
                    holder.linearCountdown.setVisibility(View.VISIBLE);
                    String time = VideoTimeUtils.countDownTime(live.countdown);
                    holder.textTime.setText(time);
                } else {
                    holder.linearCountdown.setVisibility(View.GONE);
                }
            }
        } else {
            // Empty payloads mean a full rebind: the base class forwards to the two-argument
            // onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LiveListNewAdapter.LiveNewViewHolder holder, final int position) {
        // Stores the bind position on the row view.
        holder.itemView.setTag(position);
        LiveDetailsRes live = mList.get(position);
        // A show event is reported on each full bind, so a row that is rebound, for example after
        // scrolling back, is reported again.
        VideoUtils.trackShow(live.getId(),"直播");
        String url = "";
        // Takes the cover from the first attachment; when there is no first attachment, the url
        // stays empty.
        if (live.getAttchments().size() > 0 && live.getAttchments().get(0) != null) {
            url = live.getAttchments().get(0).getUrl();
        }
        Glide.with(holder.itemView.getContext())
                .load(url)
                .into(holder.imageCoverLive);

        // The creator line shows the app's own name, whatever the live item is.
        holder.creator_name.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        //左边logo
        if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)){
            // A configured site logo takes precedence; otherwise the app's own bitmap is used.
            // Both are circle-cropped.
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(mOptions).into(holder.creator_logo);
        }else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(mOptions).into(holder.creator_logo);
        }
        // This assumes the layout gives textState a GradientDrawable background. It is mutated
        // first, so its colour change does not affect other views that share the same drawable state.
        GradientDrawable drawable = (GradientDrawable) holder.textState.getBackground().mutate();
        //直播状态，0：待直播，1：直播中，2：已完结回放
        if (live.liveStatus == 0) {
            // Pending rows get a fixed badge colour, hide the action buttons and show the start
            // time. For example, with is_count_down 1 and openSubscribe 0 the countdown shows and
            // the reservation button is hidden.
            drawable.setColor(Color.parseColor("#F65656"));
            holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_after));
            holder.linearImgBtn.setVisibility(View.GONE);
            if (live.is_count_down == 1){
                holder.linearCountdown.setVisibility(View.VISIBLE);
                String time = VideoTimeUtils.countDownTime(live.countdown);
                holder.textTime.setText(time);
            }else {
                holder.linearCountdown.setVisibility(View.GONE);
            }
            if (live.openSubscribe == 1){
                holder.tvReservation.setVisibility(View.VISIBLE);
            }else {
                holder.tvReservation.setVisibility(View.GONE);
            }
            holder.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            if (live.liveStatus == 1) {//直播
                // Live rows use the theme colour and put a dot before the label; every status
                // other than 0 or 1 is styled as a replay.
                drawable.setColor(holder.themeColor);
                holder.textState.setText("·"+holder.textState.getResources().getString(R.string.biz_live_xm_state_now));
            } else {//回放
                holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_before));
                // Replay badges use the configured helpColor when one is present, otherwise the
                // theme colour.
                drawable.setColor(holder.config != null && !TextUtils.isEmpty(holder.config.helpColor) ? Color.parseColor(holder.config.helpColor) : holder.themeColor);
            }
            // Hiding the pending-only widgets here stops a holder recycled from a pending row from
            // keeping them. The comment count is filled only in this branch.
            holder.tvStartTime.setVisibility(View.GONE);
            holder.linearCountdown.setVisibility(View.GONE);
            holder.tvReservation.setVisibility(View.GONE);
            holder.linearImgBtn.setVisibility(View.VISIBLE);
            holder.tvLiveComment.setText(live.getCommentable_count() + "");
        }
        holder.tvLiveTitle.setText(live.getTitle());
        // Set for every status but visible only on pending rows; for example, a startTime of 10:00
        // shows as "10:00开始".
        holder.tvStartTime.setText(live.startTime + "开始");
        holder.shareImg.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            TMLinkShare share = new TMLinkShare();
            String desc = live.getSummary();
            share.setDescription(TextUtils.isEmpty(desc) || "".equals(desc) ? live.getTitle() : desc);
            share.setTitle(live.getTitle());
            // A configured shareLogo is preferred as the thumbnail; the first attachment's
            // non-empty url is used only when there is none.
            if (holder.config != null && !TextUtils.isEmpty(holder.config.shareLogo)) {
                share.setThumb(holder.config.shareLogo);
            } else {
                if (live.getAttchments() != null && live.getAttchments().size() > 0) {
                    Live.AttchmentsBean bean = live.getAttchments().get(0);
                    if (!TextUtils.isEmpty(bean.getUrl())) {
                        share.setThumb(bean.getUrl());
                    }
                }
            }
            share.setUrl(live.shareUrl);
            TMShareUtil.getInstance(holder.itemView.getContext())
                    .shareLink(share, new PlatformActionListener() {

                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // On success, the share is counted through IncVideoUtils and also
                            // reported to VideoUtils with the platform's name. Errors and cancels
                            // do nothing.
                            Log.d("info", "====分享成功===");
                            IncVideoUtils.incVideoScan(holder.itemView.getContext(), live.getId(), "forward_num");
                            VideoUtils.share(live.getId(),platform.getName(),"直播");
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
        });

        holder.itemView.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            // An empty h5LiveUrl opens VideoNewPlayActivity from the row's own context with the
            // live id under "PARAM_LIVE_ID"; otherwise LiveUtils.startLiveAndId handles the item.
            if (TextUtils.isEmpty(live.h5LiveUrl)) {
                Intent intent = new Intent(holder.itemView.getContext(), VideoNewPlayActivity.class);
                intent.putExtra("PARAM_LIVE_ID", live.getId());
                holder.itemView.getContext().startActivity(intent);
            } else {
                LiveUtils.startLiveAndId(holder.itemView.getContext(), live);
            }
        });

        holder.imageVr360.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            // An empty previewUrl shows a toast instead of opening the embedded 360° player.
            if (TextUtils.isEmpty(live.previewUrl)) {
                ToastUtil.showToast("视频地址为空");
                return;
            }
            VR360ConfigBundle
                    .newInstance()
                    .setFilePath(live.previewUrl)
                    .startEmbeddedActivity(holder.itemView.getContext());
        });
        holder.tvReservation.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            // The request is built with the context of the first row tapped and is reused for
            // every later reservation, from any row.
            if (request == null){
                request = new LivePlayRequest(holder.itemView.getContext());
            }
            request.liveReserva(live.getId());
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so its size must match what the adapter was last
        // notified of.
        return mList.size();
    }

}
