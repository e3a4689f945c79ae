/*
 * Lists cities with an index header of sort letters. A header is shown only on the first row of
 * each run of equal letters, so the list must already be grouped by sort letter. Each row click
 * reports its position to the listener. updateListView swaps the backing list and redraws every
 * row. getCityBeans returns the current list, so a caller can map a reported position back to its
 * city.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ListViewHolder> {
    private List<CityBean> cityBeans;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public CityAdapter(Context context, List<CityBean> data, OnItemClickListener listener) {
        mContext = context;
        cityBeans = data;
        onItemClickListener = listener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city, viewGroup,false);
        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListViewHolder listViewHolder, final int i) {
        CityBean cityBean = cityBeans.get(i);
        // For letters A, A, B the headers appear at positions 0 and 2 only; if equal letters are
        // not adjacent, a letter's header appears more than once.
        if (i != 0 && cityBeans.get(i - 1).getSortLetters().equals(cityBean.getSortLetters())) {
            // Visibility is set in both branches because a recycled holder may carry the other
            // state.
            listViewHolder.indexTv.setVisibility(View.GONE);
        } else {
            listViewHolder.indexTv.setVisibility(View.VISIBLE);
            listViewHolder.indexTv.setText(cityBean.getSortLetters());
        }
        listViewHolder.nameTv.setText(cityBean.getCity_name());
        // Only a click listener is attached here, so rows reach the listener through onItemClick.
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onItemClickListener.onItemClick(v, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityBeans.size();
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws every row through
     * notifyDataSetChanged.
     */
    public void updateListView (List<CityBean> cityBeans) {
        this.cityBeans = cityBeans;
        notifyDataSetChanged();
    }
    public List<CityBean> getCityBeans () {
        return this.cityBeans;
    }
    /**
     * Implementers must supply both methods; position indexes the current list from getCityBeans.
     */
    public interface OnItemClickListener {
        void onItemClick (View v, int position);
        void onItemLongClick (View v, int position);
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView indexTv, nameTv;

        ListViewHolder(View itemView) {
            super(itemView);
            indexTv = itemView.findViewById(R.id.index_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }
}
