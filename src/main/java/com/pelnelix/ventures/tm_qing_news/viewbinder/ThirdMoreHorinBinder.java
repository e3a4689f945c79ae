/*
 * Shows a plate's service list as a horizontal strip. The holder sets up the layout manager, the
 * spacing and the adapter once, and each bind only hands the plate's list to that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.ThirdHorizatalAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;

import me.drakeet.multitype.ItemViewBinder;

public class ThirdMoreHorinBinder extends ItemViewBinder<Plates.Plate, ThirdMoreHorinBinder.ThirdHorizonViewHolder> {
    @NonNull
    @Override
    protected ThirdHorizonViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ThirdHorizonViewHolder thirdHorizonViewHolder=new ThirdHorizonViewHolder(inflater.inflate(R.layout.tm_qing_news_horizantal_layout,parent,false));
        return thirdHorizonViewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ThirdHorizonViewHolder holder, @NonNull Plates.Plate plate) {
        // Only the adapter is refreshed on bind. Layout and decoration were fixed when the holder
        // was created.
        holder.horizatalAdapter.addList(plate.serviceLists);
    }

    class ThirdHorizonViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recycler;
        private ThirdHorizatalAdapter horizatalAdapter;

        public ThirdHorizonViewHolder(View itemView) {
            super(itemView);
            recycler=itemView.findViewById(R.id.recycler);
            LinearLayoutManager layoutManager=new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler.setLayoutManager(layoutManager);
            LinearSpaceItemDecoration spaceItemDecoration=new LinearSpaceItemDecoration(itemView.getContext(),0,8);
            // Spacing arguments 0 and 8 plus a left space of 12. The decoration is added only when
            // the recycler has none, so spacing is never doubled.
            spaceItemDecoration.setLeftSpace(12);
            if (recycler.getItemDecorationCount()==0){
                recycler.addItemDecoration(spaceItemDecoration);
            }
            horizatalAdapter = new ThirdHorizatalAdapter(itemView.getContext());
            recycler.setAdapter(horizatalAdapter);
        }
    }


}
