/*
 * Shows services as grid cells with a title and a Glide-loaded icon, and opens a service through
 * NavigateUtils when its cell is tapped. setDatas replaces the items and refreshes the whole grid,
 * but skips the refresh when the new list holds the same elements. Each ViewHolder keeps the
 * service it last bound so its click handler can navigate to it.
 */
package com.pelnelix.ventures.tm_discover.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class PagerGridAdapter extends RecyclerView.Adapter<PagerGridAdapter.ViewHolder> {

    private List<Plates.Service> items = new ArrayList<>();

    public void setDatas(List<Plates.Service> data){
        // Both containsAll checks compare as sets, ignoring order and repeats: [A, B] against [B,
        // A] or [A, A, B] returns early and leaves the current list and its order as they are.
        if (items.containsAll(data) && data.containsAll(items)){
            return;
        }
        items.clear();
        if (!data.isEmpty()) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits by the caller change what is shown
     * without any notification.
     */
    public List<Plates.Service> getData(){
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_pager_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position),position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView icon;
        private View itemView;
        private Plates.Service item;
        private int mPosition;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title_tv);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // item is null until the first bind, or after a null entry is bound, and such
                    // cells do nothing on tap.
                    if ( item != null){
                        NavigateUtils.navigate(itemView.getContext(), item);
                    }
                }
            });
        }

        private void bind(Plates.Service item,int position){
            this.mPosition = position;
            this.item = item;
            if (item != null){
                title.setText(item.serviceName);
                GlideApp.with(itemView).load(item.img).into(icon);
            }else {
                title.setText(null);
                icon.setImageBitmap(null);
            }
        }

    }
}
