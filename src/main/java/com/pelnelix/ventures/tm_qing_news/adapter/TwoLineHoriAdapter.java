/*
 * Shows a list of Information items as fixed-width cards, each with a cover image loaded through
 * Glide and a title. addList replaces the whole backing list and redraws every row.
 * onBindViewHolder stores the bound item on its holder, so the click listener set once in the
 * holder's constructor opens whichever item the recycled view now shows, after reporting the click
 * to AutoTrackerAgent.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class TwoLineHoriAdapter extends RecyclerView.Adapter<TwoLineHoriAdapter.HorizantalTwoLineViewHolder> {
    /**
     * Owned by the adapter and changed only by addList, which copies the given elements in, so the
     * caller's list can change later without changing what is shown.
     */
    private List<Information> serviceList = new ArrayList<>();

    @NonNull
    @Override
    public HorizantalTwoLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizantalTwoLineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_two_line_horizatal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HorizantalTwoLineViewHolder holder, int position) {
        Information item = serviceList.get(position);
        // Holders are reused for other positions, so the item must be refreshed on each bind or a
        // click would open the item of a row shown earlier.
        holder.items = item;
        Glide.with(holder.itemView.getContext()).load(item.informationImg).into(holder.imageCover);
        holder.tvTitle.setText(item.informationTitle);
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    class HorizantalTwoLineViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageCover;
        private TextView tvTitle;
        private Information items;
        private LinearLayout linearTwoLine;

        public HorizantalTwoLineViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle=itemView.findViewById(R.id.tv_title);
            linearTwoLine=itemView.findViewById(R.id.linear_two_line);
            int  windowWidth= UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The width is the window width minus dip2px of 70, split in three; with a window
            // width of 1080 and a returned value of 210, each card is 290 wide.
            layoutParams.width = (windowWidth-UIUtils.dip2px(itemView.getContext(),70))/3;
            linearTwoLine.setLayoutParams(layoutParams);

            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), items);
            });
        }
    }

    /**
     * Expects a non-null list; the old contents are cleared first, so an empty list empties the
     * view.
     */
    public void addList(List<Information> list) {
        serviceList.clear();
        serviceList.addAll(list);
        notifyDataSetChanged();
    }
}
