/*
 * Shows a Plates.Service item as a recycler row with its serviceName as text and its img loaded
 * through Glide into an icon. Tapping the row reports the click to AutoTrackerAgent and then
 * passes the bound item to NavigateUtils.navigate. The holder keeps the last bound item in a
 * field, so its click listener, made once per holder, always uses whatever item the row shows
 * after recycling.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class ServiceViewBinder3 extends ItemViewBinder<Plates.Service, ServiceViewBinder3.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_service3_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Service item) {
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imvIcon;
        private TextView tvContent;
        /**
         * Reassigned on every bind and read by the click listener at click time, not captured when
         * the listener is created.
         */
        private Plates.Service item;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.title_tv);
            imvIcon = itemView.findViewById(R.id.icon);

            // The listener is attached once per holder rather than on each bind; tracking is
            // reported before navigation.
            itemView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        private void bind(Plates.Service obj) {
            item = obj;
            tvContent.setText(obj.serviceName);

            // Glide is scoped to itemView, and a new load into the same ImageView on rebind
            // replaces the earlier request for it.
            GlideApp.with(itemView)
                    .load(obj.img)
                    .into(imvIcon);
        }
    }
}
