/*
 * Shows a Plate's serviceLists as a horizontally scrolling row through HorizantalAdapter. Each
 * holder builds its own horizontal RecyclerView with a spacing decoration and an adapter, and
 * onBindViewHolder hands the plate's list and its width-to-height ratio to that adapter unless the
 * holder already holds all of the plate's items.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.HorizantalAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class HorizatalImgBinder extends ItemViewBinder<Plates.Plate, HorizatalImgBinder.HorizaltalViewHolder> {
    @NonNull
    @Override
    protected HorizaltalViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new HorizaltalViewHolder(inflater.inflate(R.layout.tm_qing_news_horizantal_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull HorizaltalViewHolder holder, @NonNull Plates.Plate item) {
        // Skips rebinding when the holder is non-empty and already contains every item of the
        // plate, compared by equals; a holder with [A, B, C] bound to a plate of [A, B] returns
        // here without touching the adapter, while an empty holder always goes on.
        if (holder.informations.size() > 0 && holder.informations.containsAll(item.serviceLists)) {
            return;
        }
        holder.informations = item.serviceLists;
        // widthHeight is a string parsed to a double, so "1.5" gives 1.5; a non-numeric value
        // throws NumberFormatException.
        holder.horizantalAdapter.setWidthHeight(Double.parseDouble(item.extendStyle.widthHeight));
        holder.horizantalAdapter.addList(holder.informations);
    }


    static class HorizaltalViewHolder extends RecyclerView.ViewHolder {
        private HorizantalAdapter horizantalAdapter;
        private List<Information> informations = new ArrayList<>();
        private RecyclerView recycler;

        HorizaltalViewHolder(View view) {
            super(view);
            recycler = view.findViewById(R.id.recycler);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler.setLayoutManager(linearLayoutManager);
            LinearSpaceItemDecoration linearSpaceItemDecoration = new LinearSpaceItemDecoration(view.getContext(), 0, 5);
            // Prevents a second spacing decoration on the same RecyclerView.
            if (recycler.getItemDecorationCount() == 0) {
                recycler.addItemDecoration(linearSpaceItemDecoration);
            }
            horizantalAdapter = new HorizantalAdapter(informations, view.getContext());
            recycler.setAdapter(horizantalAdapter);
        }
    }
}
