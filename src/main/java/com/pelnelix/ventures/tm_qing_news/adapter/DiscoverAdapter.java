/*
 * Shows a list of Information items, each with a title and an image. Tapping a row navigates to
 * that row's item. Each bind records an item view with Track. setDatas avoids a full redraw when
 * the incoming list holds the same items as the current one.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    private List<Information> items = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_discover_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Information item = items.get(position);
        // Runs on every bind, so a row scrolled back into view is reported again.
        Track.showItem(item.informationId);
        holder.bind(item, position);
    }

    public void setDatas(List<Information> datas) {
        // 数据与当前相同时不刷新
        if (items.size() == datas.size() && items.containsAll(datas)) return;
        items.clear();
        if (!datas.isEmpty())
            items.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private Information item;

        private TextView title;
        private ImageView icon;
        private View itemView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title_tv);
            icon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Uses the item stored by the latest bind, so a recycled row navigates to what
                    // it currently shows.
                    NavigateUtils.navigate(itemView.getContext(), item);
                }
            });

        }

        private void bind(Information item, int position) {
            this.item = item;
            if (item != null) {
                title.setText(item.informationTitle);
                GlideApp.with(itemView).load(item.thumbnail).into(icon);
            } else {
                title.setText(null);
                icon.setImageBitmap(null);
            }
        }
    }
}
