/*
 * Binds a Plates.Plate to a horizontally paged grid. Each holder builds its own nested
 * RecyclerView with a DiscoverAdapter, and binding only swaps in the plate's serviceLists.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.DiscoverAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverOneViewBinder extends ItemViewBinder<Plates.Plate, DiscoverOneViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.tm_qing_news_discover_style_one_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate plate) {
        // When serviceLists is null, setDatas is skipped and the adapter keeps the list from its
        // previous bind.
        if (plate.serviceLists != null) {
            holder.adapter.setDatas(plate.serviceLists);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private DiscoverAdapter adapter;

        ViewHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            // Each page is one row by four columns, scrolled horizontally.
            recyclerView.setLayoutManager(new PagerGridLayoutManager(1, 4, PagerGridLayoutManager.HORIZONTAL));
            // Snaps scrolling to whole pages instead of stopping between them.
            new PagerGridSnapHelper().attachToRecyclerView(recyclerView);
            // The adapter is created once per holder and reused across binds; only its data
            // changes.
            adapter = new DiscoverAdapter();
            recyclerView.setAdapter(adapter);
        }
    }
}
