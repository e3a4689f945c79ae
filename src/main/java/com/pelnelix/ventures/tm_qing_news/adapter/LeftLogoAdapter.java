/*
 * Shows Information logos in a RecyclerView, with each cell sized to a quarter of the window width
 * less a small margin, and opens the tapped item through NavigateUtils.navigate. Data arrives only
 * through addList, which replaces the whole list and redraws. Each holder keeps the item bound
 * last so its click handler knows what to open.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class LeftLogoAdapter extends RecyclerView.Adapter<LeftLogoAdapter.LeftViewHolder> {

    /**
     * Owned by the adapter and empty at first, so getItemCount is zero until addList is called.
     */
    private List<Information> serviceList = new ArrayList<>();

    @NonNull
    @Override
    public LeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LeftViewHolder holder = new LeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_left_logo_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LeftViewHolder holder, int position) {
        Information service = serviceList.get(position);
        holder.items = service;
        // informationImg is loaded as given, with no placeholder, error image or transform.
        Glide.with(holder.itemView.getContext()).load(service.informationImg).into(holder.image_logo);
    }


    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    class LeftViewHolder extends RecyclerView.ViewHolder {
        ImageView image_logo;
        Information items;
        ConstraintLayout constranLayout;

        public LeftViewHolder(View view) {
            super(view);
            image_logo = view.findViewById(R.id.image_logo);
            constranLayout = view.findViewById(R.id.constranLayout);
            int screenInfo = UIUtils.getWindowWidth(view.getContext());
            //获取到布局的属性
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Integer division over four cells; for example, a 1080 px window where 4 dp is 12 px
            // gives 1068 / 4 = 267.
            layoutParams.width = (screenInfo - UIUtils.dip2px(view.getContext(), 4)) / 4;
            //重新设置布局参数
            constranLayout.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // items is whatever onBindViewHolder stored last for this holder.
                    NavigateUtils.navigate(view.getContext(), items);
                }
            });
        }
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the argument do not
     * affect the rows until addList is called again.
     */
    public void addList(List<Information> list) {
        this.serviceList.clear();
        this.serviceList.addAll(list);
        this.notifyDataSetChanged();
    }
}
