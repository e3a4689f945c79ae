/*
 * Lists related photo sets: each row shows a title and one picture for an Information item, and
 * tapping a row reports the click to AutoTrackerAgent and navigates to that item. The items are
 * copied once in the constructor, and no method changes them afterwards.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关图集
 */
public class photosAboutAdapter extends RecyclerView.Adapter<photosAboutAdapter.ViewHolder> {


    private List<Information> items = new ArrayList<>();

    public photosAboutAdapter(List<Information> items) {

        // A null or empty argument leaves the adapter with an empty list instead of failing.
        if (null != items && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_photos_about_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Information item = items.get(position);
        holder.item = item;
        // The thumbnail wins when present; otherwise the first comma-separated entry of
        // informationImg is used, so "a.jpg,b.jpg" gives "a.jpg". With both empty the path stays
        // null, and the same placeholder drawable serves for both loading and error.
        String path = null;
        if (TextUtils.isEmpty(item.thumbnail)) {
            if (!TextUtils.isEmpty(item.informationImg)) {
                String[] pathArr = item.informationImg.split(",");
                path = pathArr[0];
            }
        }else {
            path = item.thumbnail;
        }
        GlideApp.with(holder.imv).load(path)
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.imv);
        holder.tvTitle.setText(item.informationTitle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imv;
        private TextView tvTitle;
        /**
         * Set on every bind so the click listener, created once per holder, always navigates to
         * the item currently shown.
         */
        private Information item;

        ViewHolder(View itemView) {
            super(itemView);
            imv = itemView.findViewById(R.id.imv);
            tvTitle = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(),item);
            });
        }
    }
}
