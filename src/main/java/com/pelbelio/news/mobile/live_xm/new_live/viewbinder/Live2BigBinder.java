/*
 * Binds Live2Details items to list cards through the multitype ItemViewBinder and wires each
 * card's tap handlers. A full bind fills the cover, the creator name and logo, and the state
 * badge, and it decides which rows are shown from the status: 1 means not started, 2 means live,
 * and any other value means replay. A payload bind only refreshes the countdown row. Each view
 * holder reads the theme colour and the app config once, when it is created. The holder keeps the
 * last bound item in detailsRes, and its share, open, VR360 and reservation handlers read that
 * item, so they depend on a bind having run first.
 */
package com.pelbelio.news.mobile.live_xm.new_live.viewbinder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class Live2BigBinder extends ItemViewBinder<Live2Details, Live2BigBinder.BigImageViewHolder> {
    /**
     * One shared parser for start times in the pattern year-month-day hour:minute:second. If a
     * start time does not match this pattern, parse throws ParseException, which is caught below,
     * so the countdown text keeps whatever it showed before.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * A single options object reused by both logo loads, so the site logo and the fallback app
     * icon are both cropped to a circle.
     */
    private RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());

    @NonNull
    @Override
    protected BigImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.live_list_new_item, parent, false);
        return new BigImageViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull BigImageViewHolder holder, @NonNull Live2Details item, @NonNull List<Object> payloads) {
        // Only the first payload is looked at. If it is not a Live2Details, nothing is redrawn at
        // all, not even a full rebind.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof Live2Details) {
                Live2Details changeItem = (Live2Details) payloads.get(0);
                if (item.getOpen_countdown() == 1 && item.getStatus() == 1) {//直播未开始
                    holder.linearCountdown.setVisibility(View.VISIBLE);
                    long time = 0;
                    try {
                        // The status and countdown flag come from the bound item, but the start
                        // time comes from the payload item. The result is the milliseconds left
                        // until the start. For example, a start ten minutes away gives 600000, and
                        // a start already past gives a negative value.
                        time = dateFormat.parse(changeItem.getStart_time()).getTime() - System.currentTimeMillis();
                        holder.textTime.setText(VideoTimeUtils.countDownTime(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.linearCountdown.setVisibility(View.GONE);
                }
            }
        } else {
            // With no payloads, the library's default passes control to the two-argument overload
            // below, which does the full bind.
            super.onBindViewHolder(holder, item, payloads);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull BigImageViewHolder holder, @NonNull Live2Details item) {
        // Tags the card with its current adapter position, as returned by the binder's
        // getPosition.
        holder.itemView.setTag(getPosition(holder));
        // The click handlers dereference detailsRes, so it must be set here before any tap is
        // handled.
        holder.detailsRes = item;
        // A show event is recorded on every full bind, so a card that scrolls back into view is
        // recorded again.
        VideoUtils.trackShow(item.getId(), "直播");
        //封面
        Glide.with(holder.itemView.getContext()).load(item.getLive_cover()).into(holder.imageCoverLive);
        //创作者
        holder.creator_name.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        // The configured site logo is preferred. With no config, or an empty logo, the app's own
        // icon bitmap is loaded instead.
        if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(mOptions).into(holder.creator_logo);
        } else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(mOptions).into(holder.creator_logo);
        }
        // The state background must be a GradientDrawable in the layout, or this cast throws. It is
        // mutated first, so its colour change does not affect other views sharing the drawable state.
        GradientDrawable bgDrawable = ((GradientDrawable) holder.textState.getBackground().mutate());
        //判断直播状态
        if (item.getStatus() == 1) { //未开始
            // A not-started card gets a fixed red badge and hides the button row; whether the
            // countdown and reservation rows show depends on their own flags.
            bgDrawable.setColor(Color.parseColor("#F65656"));
            holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_after));
            holder.linearImgBtn.setVisibility(View.GONE);
            if (item.getOpen_countdown() == 1) {//开启倒计时
                holder.linearCountdown.setVisibility(View.VISIBLE);
                long time = 0;
                try {
                    time = dateFormat.parse(item.getStart_time()).getTime() - System.currentTimeMillis();
                    holder.textTime.setText(VideoTimeUtils.countDownTime(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                holder.linearCountdown.setVisibility(View.GONE);
            }
            if (item.getOpen_subscribe() == 1) {//开启预约显示
                holder.tvReservation.setVisibility(View.VISIBLE);
            } else {
                holder.tvReservation.setVisibility(View.GONE);
            }
            holder.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            if (item.getStatus() == 2) {//直播
                // themeColor was parsed once in the holder's constructor.
                bgDrawable.setColor(holder.themeColor);
                holder.textState.setText("·" + holder.textState.getResources().getString(R.string.biz_live_xm_state_now));
            } else {  //回顾
                holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_before));
                // The replay badge uses the config's help colour when one is present, and the
                // theme colour otherwise. Color.parseColor throws IllegalArgumentException if the
                // help colour string cannot be parsed.
                bgDrawable.setColor(holder.config != null && !TextUtils.isEmpty(holder.config.helpColor) ? Color.parseColor(holder.config.helpColor) : holder.themeColor);
            }
            // Live and replay cards hide the start time, countdown and reservation rows, and show
            // the button row with the comment count.
            holder.tvStartTime.setVisibility(View.GONE);
            holder.linearImgBtn.setVisibility(View.VISIBLE);
            holder.linearCountdown.setVisibility(View.GONE);
            holder.tvReservation.setVisibility(View.GONE);
            holder.tvLiveComment.setText(String.valueOf(item.getComment_count()));
        }
        holder.tvLiveTitle.setText(item.getName());
        // The start time text is set for every status, but it is visible only on not-started
        // cards.
        holder.tvStartTime.setText(item.getStart_time() + "开始");
    }

    /**
     * Non-static inner holder. It caches the looked-up views, the bound item, and values read once
     * at creation.
     */
    class BigImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageCoverLive;
        private ImageView creator_logo;
        private TextView creator_name;
        private TextView textState;
        private TextView textTime;
        private TextView tvLiveTitle;
        private TextView tvStartTime;
        private ImageView imageComment;
        private TextView tvLiveComment;
        private ImageView shareImg;
        private ImageView imageVr360;
        private LinearLayout linearImgBtn;
        private LinearLayout linearCountdown;
        private TextView tvReservation;
        private TextView reservationNum;
        private View view_line;
        private TextView tv_attent;
        private Live2Details detailsRes;
        /**
         * themeColor and config are fixed when the holder is created. A later change to the config
         * is only seen by holders created after it.
         */
        private int themeColor;
        /**
         * Created on the first reservation tap and reused for any later taps on this holder.
         */
        private LivePlayRequest request;
        private AppConfig.Config config;

        public BigImageViewHolder(View itemView) {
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
            // Parses the stored theme colour string into an int colour for the badge.
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            // When there is no config, the comment icon and count keep the visibility set in the
            // layout.
            if (config != null) {
                if (config.isEnableCommentNum) {
                    tvLiveComment.setVisibility(View.VISIBLE);
                    imageComment.setVisibility(View.VISIBLE);
                } else {
                    tvLiveComment.setVisibility(View.GONE);
                    imageComment.setVisibility(View.GONE);
                }
            }

            // Each listener reports the click to AutoTrackerAgent before handing off to the
            // matching handler method.
            shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onShareClick(itemView, v);
                }
            });
            //进入直播视频播放页面
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onItemClick(itemView, v);
                }
            });
            imageVr360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    onVr360Click(itemView, view);
                }
            });
            tvReservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    onReservationClick(itemView, view);
                }
            });
        }

        /**
         * Sends a reservation for the bound item's id through the lazily created request object.
         */
        final void onReservationClick(View itemView, View view) {
            if (request == null) {
                request = new LivePlayRequest(itemView.getContext());
            }
            request.liveReserva(detailsRes.getId());
        }

        final void onVr360Click(View itemView, View view) {
            // The VR360 player is started only when a preview address is present. Otherwise the
            // user sees a toast and nothing is opened.
            if (!TextUtils.isEmpty(detailsRes.getPreview_address())) {
                VR360ConfigBundle.newInstance()
                        .setFilePath(detailsRes.getPreview_address())
                        .startEmbeddedActivity(itemView.getContext());
            } else {
                ToastUtil.showToast("视频地址为空");
            }
        }

        final void onShareClick(View itemView, View view) {
            TMLinkShare link = new TMLinkShare();
            link.setDescription(detailsRes.getName());
            link.setTitle(detailsRes.getName());
            // The thumbnail is chosen in order: the config's share logo, then the live cover. If
            // both are empty, no thumbnail is set.
            if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
                link.setThumb(config.shareLogo);
            } else {
                if (!TextUtils.isEmpty(detailsRes.getLive_cover())) {
                    link.setThumb(detailsRes.getLive_cover());
                }
            }
            link.setUrl(detailsRes.getShare_url());
            TMShareUtil.getInstance(itemView.getContext()).shareLink(link, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.d("info", "====分享成功===");
                    // After a successful share, the forward count is incremented and a share event
                    // is recorded with the platform's name. Error and cancel callbacks do nothing.
                    IncVideoUtils.incVideoScan(itemView.getContext(), detailsRes.getId(), "forward_num");
                    VideoUtils.share(detailsRes.getId(), platform.getName(), "直播");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(Platform platform, int i) {
                }
            });
        }

        final void onItemClick(View itemView, View view) {
            // Items without a share URL open VideoNewPlayActivity with only the id as an extra.
            // Items with a share URL are passed whole to LiveUtils instead.
            if (TextUtils.isEmpty(detailsRes.getShare_url())) {
                Intent intent = new Intent(itemView.getContext(), VideoNewPlayActivity.class);
                intent.putExtra("PARAM_LIVE_ID", detailsRes.getId());
                itemView.getContext().startActivity(intent);
            } else {
                LiveUtils.startLiveAndId(itemView.getContext(), detailsRes);
            }
        }
    }
}
