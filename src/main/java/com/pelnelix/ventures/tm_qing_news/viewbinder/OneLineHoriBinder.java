/*
 * Binds a Plates.Plate row as a horizontally scrolling strip. Each holder owns one nested
 * RecyclerView and one TwoLineHoriAdapter, both set up in the constructor. onBindViewHolder hands
 * the plate's serviceLists to that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TwoLineHoriAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class OneLineHoriBinder extends ItemViewBinder<Plates.Plate, OneLineHoriBinder.OneLineViewHolder> {

    @NonNull
    @Override
    protected OneLineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_tm_qing_news_two_line, parent, false);
        OneLineViewHolder viewHolder = new OneLineViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull OneLineViewHolder holder, @NonNull Plates.Plate item) {
        // The adapter is reused across binds of a recycled holder, so what shows depends on how
        // addList treats the items it already holds.
        holder.horiAdapter.addList(item.serviceLists);
    }

    static class OneLineViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        private TwoLineHoriAdapter horiAdapter;

        OneLineViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_left);
            // Horizontal orientation turns the inner list into a single sideways-scrolling row
            // inside the outer item.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // Created once per holder, so each inner list keeps its own adapter instance for its
            // whole life.
            horiAdapter = new TwoLineHoriAdapter();
            recyclerView.setAdapter(horiAdapter);
        }
    }
}
