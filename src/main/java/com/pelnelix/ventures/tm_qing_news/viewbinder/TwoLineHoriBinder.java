/*
 * Shows a plate's entries in a nested list that scrolls sideways as a grid two rows high. Each
 * holder builds its inner list, layout manager and adapter once when it is created, and every bind
 * only passes the plate's entries to that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TwoLineHoriAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class TwoLineHoriBinder extends ItemViewBinder<Plates.Plate, TwoLineHoriBinder.TwoLineViewHolder> {


    @NonNull
    @Override
    protected TwoLineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_tm_qing_news_two_line, parent, false);
        return new TwoLineViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TwoLineViewHolder holder, @NonNull Plates.Plate item) {
        // The adapter lives as long as the holder, so a recycled holder reuses the same adapter
        // for the next plate's list.
        holder.horiAdapter.addList(item.serviceLists);
    }

    class TwoLineViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TwoLineHoriAdapter horiAdapter;

        public TwoLineViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_left);
            // A span count of 2 with horizontal orientation gives two rows; items fill column by
            // column, so items 0 and 1 share the first column and item 2 starts the second.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2, GridLayoutManager.HORIZONTAL, false));
            horiAdapter = new TwoLineHoriAdapter();
            recyclerView.setAdapter(horiAdapter);
        }
    }
}
