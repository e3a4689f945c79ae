/*
 * Binds each LiveDetailsRes in a list to a live-stream card inside a RecyclerView that a fragment
 * owns. Each bind loads a top-rounded cover image and a circle-cropped station logo with Glide. It
 * fills in the title, like, comment and viewer counts and a status label. It also attaches click
 * handlers for sharing, for opening the stream and for opening a 360° preview. The fragment's
 * activity, captured at construction, serves as the context for the logo load, the share helper
 * and the launch helpers, while the fragment itself starts the player activity.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.adapter.holder.LiveListHolder;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.xw.vrlibrary.manager.VR360ConfigBundle;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the caller's list by reference, so changes made to it appear once the caller notifies the
 * adapter.
 */
public class LiveListAdapter extends RecyclerView.Adapter<LiveListHolder> {
    private List<LiveDetailsRes> mList;
    private Activity activity;
    private Fragment fragment;
    /**
     * Built in the constructor and applied to cover images: only the top corners are rounded, by 5
     * dp converted to pixels for the current screen.
     */
    private RequestOptions optionsRounded;
    /**
     * Circle crop applied to the station logo.
     */
    private RequestOptions options = new RequestOptions().transform(new CropCircleTransformation());

    /**
     * The activity is read from the fragment only here and kept for later loads and clicks; dip2px
     * also needs it to turn 5 dp into pixels.
     */
    public LiveListAdapter(List<LiveDetailsRes> liveList, Fragment fragment) {
        mList = liveList;
        activity = fragment.getActivity();
        this.fragment = fragment;
        RoundedCornersTransform2 transform = new RoundedCornersTransform2(activity, CommonUtils.dip2px(activity, 5), RoundedCornersTransform2.CornerType.TOP);
        optionsRounded = new RequestOptions()
                .transform(transform);
    }

    @NonNull
    @Override
    public LiveListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_item_layout, parent, false);
        return new LiveListHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull LiveListHolder holder, int position) {
        // Everything from here to the status label runs in one try block. An exception is only
        // printed, and the fields after the failing step keep whatever a recycled holder showed
        // before. The item, VR visibility and VR click setup below still run.
        LiveDetailsRes live = mList.get(position);
        try {
            // Without attachments, the cover is cleared so a recycled holder does not keep an
            // earlier image.
            if (live.getAttchments() != null && !live.getAttchments().isEmpty()) {
                Glide.with(holder.coverImg)
                        .load(live.getAttchments().get(0).getUrl())
                        .apply(optionsRounded)
                        .into(holder.coverImg);
            } else {
                Glide.with(holder.coverImg).clear(holder.coverImg);
            }
            holder.titleTv.setText(live.getTitle());

            // When station is null, the logo and the station title are left untouched.
            if (live.getStation() != null) {
                Glide.with(activity)
                        .load(live.getStation().getLogo())
                        .apply(options)
                        .into(holder.sourceCoverImg);
                holder.sourceTitleTv.setText(live.getStation().getTitle());
            }

            //点赞数量
            holder.likeCountTv.setText(live.getLike_count() + "");
            //评论数量
            holder.commentAbleCountTv.setText(live.getCommentable_count() + "");
            // The viewer count gets a fixed suffix; for example, 120 becomes "120 人观看".
            String count = live.getOnline_count() + " 人观看";
            holder.countNumTv.setText(count);

            // The share handler captures this row's live item. The description falls back to the
            // title when the summary is null or empty. The thumbnail is the first attachment's
            // url, set only when that url is not empty.
            holder.shareIV.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                Context context = view.getContext();
                TMLinkShare share = new TMLinkShare();
                String desc = live.getSummary();
                share.setDescription(TextUtils.isEmpty(desc) || "".equals(desc) ? live.getTitle() : desc);
                share.setTitle(live.getTitle());
                if (live.getAttchments() != null && live.getAttchments().size() > 0) {
                    Live.AttchmentsBean bean = live.getAttchments().get(0);
                    if (!TextUtils.isEmpty(bean.getUrl())) {
                        share.setThumb(bean.getUrl());
                    }
                }
                share.setUrl(live.shareUrl);
                // Only success has an effect: it passes the live id and the "forward_num" key to
                // IncVideoUtils.incVideoScan. Errors and cancels are ignored.
                TMShareUtil.getInstance(activity).shareLink(share, new PlatformActionListener() {

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.d("info", "====分享成功===");
                        IncVideoUtils.incVideoScan(holder.itemView.getContext(), live.getId(), "forward_num");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });

            });
            // Any value other than 0, 1 or 2 falls through to the same label as status 1.
            if (live.liveStatus == 0) {//直播状态，0：待直播，1：直播中，2：已完结回放
                holder.text.setText("待直播...");
            } else if (live.liveStatus == 1) {
                holder.text.setText("直播中...");
            } else if (live.liveStatus == 2) {
                holder.text.setText("回放");
            } else {
                holder.text.setText("直播中...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows with an empty h5LiveUrl open VideoNewPlayActivity with the live id under
        // "PARAM_LIVE_ID", started through the fragment; rows with a url go to LiveUtils.startLive
        // instead.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                if (TextUtils.isEmpty(live.h5LiveUrl)) {
                    Intent intent = new Intent(activity, VideoNewPlayActivity.class);
                    intent.putExtra("PARAM_LIVE_ID", live.getId());
                    fragment.startActivity(intent);
                } else {
                    LiveUtils.startLive(activity, live);
                }
            }
        });
        //VR视频
        if (live.is_panorama == 1) {
            // The VR icon is shown only when is_panorama is exactly 1, but its click handler below
            // is attached on every bind.
            holder.image_vr360.setVisibility(View.VISIBLE);
        } else {
            holder.image_vr360.setVisibility(View.GONE);
        }

        holder.image_vr360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // An empty previewUrl shows a toast instead of opening the embedded 360° player.
                if (TextUtils.isEmpty(live.previewUrl)) {
                    ToastUtil.showToast("视频地址为空");
                    return;
                }
                VR360ConfigBundle
                        .newInstance()
                        .setFilePath(live.previewUrl)
                        .startEmbeddedActivity(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so its size must match what the adapter was last
        // notified of.
        return mList.size();
    }

}
