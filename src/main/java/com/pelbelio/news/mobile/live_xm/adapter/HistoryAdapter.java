/*
 * Lists scheduled and past live streams with a cover, a time range and a status button, and lets
 * that button start streaming. Binding stores the History item in the holder. The button's
 * listener reads it at click time, checks that a pending stream's start time has passed, asks for
 * camera, storage and microphone permissions through RxPermissions, and then opens one of two push
 * activities chosen by TmDevkit's live type. The Activity given to the constructor is used for
 * inflation, permission requests, toasts and starting those activities.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.live_xm.HwLivePushActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.SWCameraStreamingActivity;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.devkit.TmDevkit;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private List<History> mList;
    private Activity activity;
    /**
     * Pattern of the start and end strings on each History; toDateFormat is the display pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    /**
     * Built once and reused for every cover, rounding only the top corners by 8.
     */
    private final RequestOptions optionsRounded;
    private RxPermissions rxPermissions;


    public HistoryAdapter(List<History> list, AppCompatActivity activity) {
        mList = list;
        this.activity = activity;
        // Created with this activity, so permission prompts and their results are tied to it.
        rxPermissions = new RxPermissions(activity);
        int px = 8;
        RoundedCornersTransform2 transform = new RoundedCornersTransform2(activity,
                px, RoundedCornersTransform2.CornerType.TOP);
        optionsRounded = new RequestOptions()
                .transform(transform);
    }

    @Override
    public HistoryAdapter.HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.videoa01_history_item_layout, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        History item = mList.get(position);
        holder.item = item;
        String time = null;
        try {
            // Same "yyyy.MM.dd HH:mm - HH:mm" form as the graphic list: the end keeps characters
            // 11 to 16, its HH:mm part. A parse failure leaves time null and the text empty.
            time = toDateFormat.format(dateFormat.parse(item.getStart_time())) +
                    " - " +
                    toDateFormat.format(dateFormat.parse(item.getEnd_time())).substring(11, 16)
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.timeTv.setText(time);
        holder.titleTv.setText(item.getTitle());
        // With no attachment the URL stays empty and Glide is still called, so into() replaces the
        // request a recycled row held before.
        String url = "";
        if (item.getAttachment() != null) {
            url = item.getAttachment().getUrl();
        }
        Glide.with(holder.coverImg).load(url).apply(optionsRounded).into(holder.coverImg);
        // Statuses 0, 1 and 3 share the blue button; every other value, including unknown ones,
        // falls through to the grey finished style.
        int status = item.getStatus();
        if (status == 0) {//待直播
            holder.statusBtn.setText("待直播");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(Color.WHITE);
        } else if (status == 1) {//直播中
            holder.statusBtn.setText("直播中");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(Color.WHITE);
        } else if (status == 3) {//已中断
            holder.statusBtn.setText("已断开");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(Color.WHITE);
        } else {//已完成
            holder.statusBtn.setText("已完成");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#eaebec"));
            holder.statusBtn.setTextColor(Color.parseColor("#939495"));
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        public TextView titleTv;
        private TextView timeTv;
        private Button statusBtn;
        private History item;

        HistoryHolder(View v) {
            super(v);
            coverImg = v.findViewById(R.id.cover_img);
            titleTv = v.findViewById(R.id.title_tv);
            timeTv = v.findViewById(R.id.time_tv);
            statusBtn = v.findViewById(R.id.status_btn);
            // Only the status button starts streaming; a tap elsewhere on the row does nothing
            // here.
            statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    toLive();
                }
            });
        }

        // 去直播
        private void toLive() {
            // Only a pending stream (status 0) is held back by its start time; every other status
            // goes straight to the permission request.
            int status = item.getStatus();
            if (status == 0 && !checkTime(item.getStart_time())) {
                Toast.makeText(coverImg.getContext(), "时间未到，暂不能开始直播", Toast.LENGTH_SHORT).show();
            } else {
                // RxPermissions emits true only when all four permissions are granted, and false
                // if any is refused.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    // The end time is passed on as epoch milliseconds, parsed with
                                    // the same pattern used for the list.
                                    long endTime = sdf.parse(item.getEnd_time()).getTime();
                                    Intent intent ;
                                    //huawei sdk
                                    if(TmDevkit.getInstance().getLiveType()==1){
                                        intent = new Intent(activity, HwLivePushActivity.class);
                                    }else {
                                        intent = new Intent(activity, SWCameraStreamingActivity.class);
                                    }
                                    intent.putExtra("stream_publish_url", item.getPush_url());
                                    intent.putExtra("live_id", item.getId());
                                    intent.putExtra("end_time", endTime);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "直播权限被拒绝，无法开始直播", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An error from the permission request shows the same message as a
                                // refusal.
                                throwable.printStackTrace();
                                Toast.makeText(activity, "直播权限被拒绝，无法开始直播", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        }

        /**
         * 返回true 时间到
         */
        private boolean checkTime(String time) {

            // Returns true once the current time is at or after the given time; a null or
            // unparsable time throws, is caught, and ends in false, so such a pending stream
            // cannot be started from this button.
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
                if (System.currentTimeMillis() >= date.getTime()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }
}
