/*
 * Shows a list of AreaResp entries by name and reports which one was tapped. The adapter owns its
 * list, fills it through setList, and on a click on a name passes the matching AreaResp to the
 * registered listener.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;

import java.util.ArrayList;
import java.util.List;

public class AreaCityAdapter extends RecyclerView.Adapter<AreaCityAdapter.AreaCityViewHolder> {

    /**
     * Never null; getChildrenBeanList returns this live list, so a caller that changes it directly
     * must call a notify method on the adapter itself.
     */
    private List<AreaResp> childrenBeanList = new ArrayList<>();
    private AreaCityAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AreaCityAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<AreaResp> getChildrenBeanList() {
        return childrenBeanList;
    }

    @NonNull
    @Override
    public AreaCityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AreaCityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tm_qing_news_area_city, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AreaCityAdapter.AreaCityViewHolder areaCityViewHolder, int i) {
        areaCityViewHolder.tvCityName.setText(childrenBeanList.get(i).name);
        // The tap is always reported to AutoTrackerAgent; the listener is called only if one has
        // been set, so without a listener a tap does nothing else.
        areaCityViewHolder.tvCityName.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(childrenBeanList.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        return childrenBeanList.size();
    }



    /**
     * Copies the given elements into the adapter's own list instead of keeping the caller's list;
     * a null argument makes addAll throw NullPointerException.
     */
    public void setList(List<AreaResp> data) {
        childrenBeanList.clear();
        childrenBeanList.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(AreaResp childrenBean);
    }

    static class AreaCityViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCityName;

        public AreaCityViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
        }

    }
}
