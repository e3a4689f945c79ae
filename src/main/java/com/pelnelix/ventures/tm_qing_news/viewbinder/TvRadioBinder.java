/*
 * Renders a plate as a row with a background image and up to two tappable slots, each showing an
 * entry's title and picture. Binding stores the plate's list reference in the holder, and the slot
 * click listeners read from that field when tapped, so a tap always resolves against the most
 * recently bound list. A tap records the click with the tracker first and then navigates to the
 * entry behind that slot. Binding is skipped when the holder already holds the same list object,
 * which avoids reloading the images on repeated binds.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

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
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class TvRadioBinder extends ItemViewBinder<Plates.Plate, TvRadioBinder.TvRadioViewHolder> {
    @NonNull
    @Override
    protected TvRadioViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.item_tm_qing_news_tv_radio, parent, false);
        return new TvRadioViewHolder(inflate);
    }

    class TvRadioViewHolder extends RecyclerView.ViewHolder {

        private ImageView tvRadioBacground;
        private TextView tvIcon1;
        private TextView tvIcon2;
        private LinearLayout linear1;
        private LinearLayout linear2;
        private ImageView imageIcon1;
        private ImageView imageIcon2;
        /**
         * Starts as an empty list and is replaced by the plate's own list on the first bind;
         * entries are read from it only when a slot is tapped, not when the listener is set.
         */
        private List<Information> informations = new ArrayList<>();

        public TvRadioViewHolder(View itemView) {
            super(itemView);
            tvRadioBacground = itemView.findViewById(R.id.tv_radio_bacground);
            tvIcon1 = itemView.findViewById(R.id.tv_icon1);
            tvIcon2 = itemView.findViewById(R.id.tv_icon2);
            linear1 = itemView.findViewById(R.id.linear1);
            linear2 = itemView.findViewById(R.id.linear2);
            imageIcon1 = itemView.findViewById(R.id.image_icon1);
            imageIcon2 = itemView.findViewById(R.id.image_icon2);
            // Slot one always maps to index 0 of whichever list is bound when the tap happens.
            linear1.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), informations.get(0));
            });
            // Slot two maps to index 1; it can only be tapped while visible, which the bind allows
            // only when the list does not have exactly one entry.
            linear2.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), informations.get(1));
            });
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull TvRadioViewHolder holder, @NonNull Plates.Plate item) {
        // Only rebind when the holder is not already bound to this plate's entries
        if (holder.informations != item.serviceLists) {
            // The check above compares references, so a new list with equal contents still
            // rebinds, while changes made inside the same list object are not redrawn.
            holder.informations = item.serviceLists;
            Glide.with(holder.itemView.getContext()).load(item.icon).into(holder.tvRadioBacground);
            // With one entry only slot one is filled and slot two is hidden, so its index-1
            // listener cannot be reached.
            if (item.serviceLists.size() == 1) {
                holder.tvIcon1.setText(item.serviceLists.get(0).informationTitle);
                Glide.with(holder.itemView.getContext()).load(item.serviceLists.get(0).informationImg).into(holder.imageIcon1);
                holder.linear2.setVisibility(View.GONE);
            } else {
                holder.tvIcon1.setText(item.serviceLists.get(0).informationTitle);
                holder.tvIcon2.setText(item.serviceLists.get(1).informationTitle);
                Glide.with(holder.itemView.getContext()).load(item.serviceLists.get(0).informationImg).into(holder.imageIcon1);
                Glide.with(holder.itemView.getContext()).load(item.serviceLists.get(1).informationImg).into(holder.imageIcon2);
                // A recycled holder may have had slot two hidden by an earlier one-entry plate, so
                // it is made visible again here.
                holder.linear2.setVisibility(View.VISIBLE);
            }
        }
    }
}
