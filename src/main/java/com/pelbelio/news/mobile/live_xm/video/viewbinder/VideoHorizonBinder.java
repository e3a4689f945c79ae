/*
 * Binds a VideoPlate to a row that is itself a horizontal RecyclerView, giving each holder its own
 * HorizonItemAdapter. The holder sets up the layout manager, spacing and adapter once, and each
 * bind passes the plate's video list to that adapter.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.adapter.HorizonItemAdapter;
import com.pelbelio.news.mobile.live_xm.view.LinearSpaceItemDecoration;

import me.drakeet.multitype.ItemViewBinder;

public class VideoHorizonBinder
        extends ItemViewBinder<VideoPlateResult.VideoPlate, VideoHorizonBinder.HorizonViewHolder> {

    @NonNull
    @Override
    protected HorizonViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_horizontal,parent, false);
        return new HorizonViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull HorizonViewHolder holder, @NonNull VideoPlateResult.VideoPlate videoPlate) {
        // The same adapter serves every plate bound to this holder, so what it ends up showing
        // depends on how addList treats the items already in it.
        holder.itemAdapter.addList(videoPlate.videoItemList);
    }

    class HorizonViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecycler;
        HorizonItemAdapter itemAdapter;

        public HorizonViewHolder(final View itemView) {
            super(itemView);
            // The inflated layout's root must be a RecyclerView, or this cast throws
            // ClassCastException.
            mRecycler = (RecyclerView) itemView;
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
            LinearSpaceItemDecoration itemDecoration = new LinearSpaceItemDecoration(itemView.getContext(), 0, 3);
            // Adds the spacing decoration only when the view has none, so the row never gets a
            // second one.
            if (mRecycler.getItemDecorationCount() == 0)
                mRecycler.addItemDecoration(itemDecoration);
            itemAdapter = new HorizonItemAdapter();
            mRecycler.setAdapter(itemAdapter);
        }
    }

}
