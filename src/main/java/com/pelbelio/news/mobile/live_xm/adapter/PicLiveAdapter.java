/*
 * Shows a list of picture-and-text live posts, one PicLive per row, with an optional image and a
 * play icon. setData copies the given posts into the adapter's own list, which backs every bind
 * and the count. Each holder keeps the post it last bound. Its click listener is set once when the
 * holder is created and reads that post at tap time. Tapping a post whose newsType is 2 or 3 opens
 * LivePlayerActivity, passing the post's img as the cover and its url as the play address.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.LivePlayerActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.PicLive;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 图文直播的适配器
 */
public class PicLiveAdapter extends RecyclerView.Adapter<PicLiveAdapter.ViewHolder> {

    /**
     * The adapter owns this list. setData fills it by copying, so later changes to the caller's
     * list do not reach it.
     */
    private List<PicLive> mDatas = new ArrayList<>();

    /**
     * Null or empty input is ignored and the current rows stay. Any other input fully replaces the
     * contents.
     */
    public void setData(List<PicLive> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(list);
    }

    @Override
    public PicLiveAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_item_pic_live,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PicLiveAdapter.ViewHolder viewHolder, int i) {
        viewHolder.bindData(mDatas.get(i));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private TextView tvTime;
        private ImageView imageView;
        /**
         * Set in bindData and read by the click listener. Because holders are recycled, a tap
         * always acts on the post currently shown in that row.
         */
        private PicLive item;
        private View imvPlay;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            imageView = (ImageView) itemView.findViewById(R.id.imv);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            imvPlay = itemView.findViewById(R.id.imv_play);

            // The listener is registered once per holder rather than on each bind, so it must not
            // capture a specific post.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    // Only types 2 and 3 start the player. The extras are read under the keys
                    // COVER_IMG and PLAY_URL.
                    if (item.newsType == 2 || item.newsType == 3) {
                        Context context = itemView.getContext();
                        Intent intent = new Intent(context, LivePlayerActivity.class);
                        intent.putExtra("COVER_IMG", item.img);
                        intent.putExtra("PLAY_URL", item.url);
                        context.startActivity(intent);
                    }
                }
            });
        }

        private void bindData(PicLive item) {
            this.item = item;
            tvContent.setText(item.content);
            // The host name and time are joined by two spaces. For example, compere "Li" and time
            // "10:30" display as "Li  10:30".
            tvTime.setText(item.compere + "  " + item.time);
            // Visibility is set in both branches because a recycled row may still have the
            // previous post's state. With an empty img the image view is removed from the layout.
            if (TextUtils.isEmpty(item.img)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(imageView).load(item.img).into(imageView);
            }

            // The play icon is hidden only for type 1. Any other newsType value shows it.
            if (item.newsType == 1) {
                imvPlay.setVisibility(View.GONE);
            } else {
                imvPlay.setVisibility(View.VISIBLE);
            }
        }
    }
}
