/*
 * All views of a row are looked up once in the constructor and kept in public fields. The list
 * adapter can then bind a row by setting those fields directly, without searching the view tree
 * again.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * A row of the first live list (live_list_item_layout): cover, title, station, counts, state
 * text, share and the 360° mark.
 */
public class LiveListHolder extends RecyclerView.ViewHolder {

    public ImageView coverImg;
    public ImageView sourceCoverImg;
    public ImageView image_vr360;
    public ImageView shareIV;
    public TextView titleTv;
    public TextView sourceTitleTv;
    public TextView likeCountTv;
    public TextView commentAbleCountTv;
    public TextView countNumTv;
    public TextView text;

    /**
     * Each field comes from the id of the same name in the row layout; an id the layout lacks
     * leaves its field null, since findViewById returns null.
     */
    public LiveListHolder(@NonNull View itemView) {
        super(itemView);
        coverImg = itemView.findViewById(R.id.cover_img);
        sourceCoverImg = itemView.findViewById(R.id.source_cover_img);
        image_vr360 = itemView.findViewById(R.id.image_vr360);
        shareIV = itemView.findViewById(R.id.share_iv);
        titleTv = itemView.findViewById(R.id.title_tv);
        sourceTitleTv = itemView.findViewById(R.id.source_title_tv);
        likeCountTv = itemView.findViewById(R.id.like_count_tv);
        commentAbleCountTv = itemView.findViewById(R.id.comment_able_count_tv);
        countNumTv = itemView.findViewById(R.id.count_num_tv);
        text = itemView.findViewById(R.id.text);
    }
}
