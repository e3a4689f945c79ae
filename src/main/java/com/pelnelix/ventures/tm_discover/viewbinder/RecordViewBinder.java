/*
 * Renders a service as a text row showing its serviceName; the fragment picks this binder for
 * services marked isLoc. A tap records the click and navigates to the service last bound to the
 * row.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class RecordViewBinder extends ItemViewBinder<Plates.Service, RecordViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_discover_text_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Service item) {
        holder.item = item;
        holder.tvContent.setText(item.serviceName);
    }

    /**
     * The holder is static; it holds its own TextView and the current item, and does not need the
     * binder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private Plates.Service item;

        ViewHolder(View root) {
            super(root);
            tvContent = root.findViewById(R.id.tv);
            // The listener is set once per holder and reads item when tapped, so a recycled row
            // opens its latest service.
            root.setOnClickListener((v) -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(root.getContext(), item);
            });
        }

    }
}
