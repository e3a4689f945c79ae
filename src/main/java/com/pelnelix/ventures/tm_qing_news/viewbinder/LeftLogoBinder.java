/*
 * Shows a Plate's serviceLists as a horizontal row of logos through LeftLogoAdapter. Each holder
 * owns one RecyclerView and one adapter, both set up at creation, and each bind passes the plate's
 * list to that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.LeftLogoAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class LeftLogoBinder extends ItemViewBinder<Plates.Plate, LeftLogoBinder.LeftLogoViewHolder> {

    @NonNull
    @Override
    protected LeftLogoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new LeftLogoViewHolder(inflater.inflate(R.layout.item_tm_qing_news_left_logo, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LeftLogoViewHolder holder, @NonNull Plates.Plate item) {
        // Each bind hands serviceLists to the holder's own adapter, so what the row shows follows
        // from what addList does with the adapter's current contents.
        holder.leftLogoAdapter.addList(item.serviceLists);
    }

    public RecyclerView.ItemDecoration getRecyclerViewDivider(Context context) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, RecyclerView.HORIZONTAL);
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.left_logo_recycler_decoration));
        return dividerItemDecoration;
    }


    class LeftLogoViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private LeftLogoAdapter leftLogoAdapter;

        public LeftLogoViewHolder(View view) {

            super(view);
            recyclerView = view.findViewById(R.id.recycler_left);
            // Horizontal orientation lays the logos out in one row that scrolls sideways.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Created once per holder and reused across binds, so a recycled holder keeps the same
            // adapter instance.
            leftLogoAdapter = new LeftLogoAdapter();
            recyclerView.setAdapter(leftLogoAdapter);

        }

    }
}
