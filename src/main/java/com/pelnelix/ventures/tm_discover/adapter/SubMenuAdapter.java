/*
 * Lists the services of the selected menu as rows with a name and a Glide-loaded icon. A tap
 * reports the click to the tracker and navigates to the row's service. resetData replaces the
 * backing list in place, and each bind stores the row's service on its holder for the click
 * handler.
 */
package com.pelnelix.ventures.tm_discover.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.ViewHolder> {

    private List<Plates.Service> _serviceLists = new ArrayList<>();

    public void resetData(List<Plates.Service> lists) {
        _serviceLists.clear();
        // A null or empty argument leaves the list empty, giving zero rows.
        if (lists != null && !lists.isEmpty()) {
            _serviceLists.addAll(lists);
        }
    }

    @Override
    public SubMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_sub_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubMenuAdapter.ViewHolder holder, int position) {
        final Plates.Service service = _serviceLists.get(position);
        // Stored before the null check, so a null entry also becomes the holder's item and
        // replaces whatever the recycled holder held.
        holder.item = service;
        if(service != null) {
            holder._tvName.setText(service.serviceName);
            GlideApp.with(holder.itemView).load(service.img).into(holder._imvIcon);
        }else{
            // Text and image are cleared so a recycled row does not keep the previous service's
            // name or icon.
            holder._tvName.setText(null);
            holder._imvIcon.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return _serviceLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView _tvName;
        private ImageView _imvIcon;
        private Plates.Service item;

        ViewHolder(View itemView) {
            super(itemView);
            // The listener reads item at click time, so it always uses the service from the most
            // recent bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(itemView.getContext(), item);
                }
            });
            _tvName = itemView.findViewById(R.id.tv_name);
            _imvIcon = itemView.findViewById(R.id.imv);
        }
    }
}
