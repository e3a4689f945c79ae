/*
 * Lists graphic live sessions with a cover, title and time range, and sends taps to a player, an
 * add screen or an edit screen. onBindViewHolder stores the bound LiveDetailsRes in the holder.
 * The holder's three click listeners are set once at creation and read that field at click time,
 * so a recycled row always acts on the item it currently shows. The list given to the constructor
 * is kept by reference, not copied.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.live_xm.CreateGraphicLiveActivity;
import com.pelbelio.news.mobile.live_xm.LiveImgEditActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 图文直播列表
 */
public class GraphicListAdapter extends RecyclerView.Adapter<GraphicListAdapter.GraphicListViewHolder> {
    private List<LiveDetailsRes> mList;
    /**
     * Pattern of the start and end strings on each item; toDateFormat below is the display pattern
     * they are turned into.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    public GraphicListAdapter(List<LiveDetailsRes> list) {
        mList = list;
    }


    @NonNull
    @Override
    public GraphicListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videoa01_pic_history_item_layout, parent, false);
        return new GraphicListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GraphicListViewHolder holder, int position) {
        LiveDetailsRes item = mList.get(position);
        holder.mItem = item;
        String time = null;
        try {
            // Builds "yyyy.MM.dd HH:mm - HH:mm": the end time keeps only characters 11 to 16 of
            // its formatted text, which in the 16-character pattern "yyyy.MM.dd HH:mm" is exactly
            // the "HH:mm" part, so the date is shown once.
            time = toDateFormat.format(dateFormat.parse(item.startTime)) +
                    " - " +
                    toDateFormat.format(dateFormat.parse(item.endTime)).substring(11, 16)
            ;
        } catch (Exception e) {
            // A missing or malformed time leaves time null, and setText(null) shows empty text
            // instead of the time of a recycled row.
            e.printStackTrace();
        }
        holder.timeTv.setText(time);
        holder.titleTv.setText(item.getTitle());
        // An item without attachments shows no cover.
        if (item.getAttchments() != null && !item.getAttchments().isEmpty()) {
            // Only the first attachment is used as the cover; it is cast to Live.AttchmentsBean to
            // read its URL, so an element of any other type throws ClassCastException here.
            Glide.with(holder.coverImg).load(((Live.AttchmentsBean) item.getAttchments().get(0)).getUrl()).into(holder.coverImg);
        } else {
            // Clearing cancels any pending load and removes the image, so a recycled row does not
            // show the previous item's cover.
            Glide.with(holder.coverImg).clear(holder.coverImg);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class GraphicListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView titleTv;
        private TextView timeTv;
        private LiveDetailsRes mItem;


        GraphicListViewHolder(View v) {
            super(v);
            coverImg = v.findViewById(R.id.cover_img);
            titleTv = v.findViewById(R.id.title_tv);
            timeTv = v.findViewById(R.id.time_tv);
            TextView tvEdit = v.findViewById(R.id.tv_edit);
            TextView tvAdd = v.findViewById(R.id.tv_add);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = v.getContext();
                    // With no H5 URL the live opens in the native player by id; otherwise the
                    // whole item is handed to LiveUtils.startLive.
                    if (TextUtils.isEmpty(mItem.h5LiveUrl)) {
                        Intent intent = new Intent(context, VideoNewPlayActivity.class);
                        intent.putExtra("PARAM_LIVE_ID", mItem.getId());
                        context.startActivity(intent);
                    } else {
                        LiveUtils.startLive(context, mItem);
                    }
                }
            });
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Intent intent = new Intent(v.getContext(), CreateGraphicLiveActivity.class);
                    // The add and edit screens both take the id under "live_id", while the player
                    // above uses "PARAM_LIVE_ID"; the edit screen also gets the title.
                    intent.putExtra("live_id", mItem.getId());
                    v.getContext().startActivity(intent);
                }
            });
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Intent intent = new Intent(v.getContext(), LiveImgEditActivity.class);
                    intent.putExtra("live_id", mItem.getId());
                    intent.putExtra("live_title", mItem.getTitle());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
