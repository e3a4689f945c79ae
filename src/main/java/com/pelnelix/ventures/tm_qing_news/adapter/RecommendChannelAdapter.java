/*
 * Lists PCategory.Category names in a RecyclerView, prefixed with "+" while the operation flag is
 * on and with a space otherwise. setData copies data in, and the flag is either flipped by
 * trigger, which redraws, or set by setOperationEnable, which does not. A tap goes to an
 * OnItemClickListener with the bound category and its position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelAdapter extends RecyclerView.Adapter<RecommendChannelAdapter.ViewHolder> {

    /**
     * getData returns this list itself, so edits made through it need a notify call from the
     * caller.
     */
    private List<PCategory.Category> datas = new ArrayList<>();
    private OnItemClickListener<PCategory.Category> listener;
    private boolean isOperation;

    public void setData(List<PCategory.Category> data) {
        datas.clear();
        // Null or empty input clears the list; otherwise the elements are copied in.
        if (data != null && !data.isEmpty()) {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public List<PCategory.Category> getData() {
        return datas;
    }

    public void setOnItemClickListener(OnItemClickListener<PCategory.Category> listener) {
        // onCreateViewHolder hands the listener to each new holder, so holders created before this
        // call keep the listener they were given.
        this.listener = listener;
    }

    public void trigger() {
        isOperation = !isOperation;
        notifyDataSetChanged();
    }

    public void setOperationEnable(boolean enable) {
        // Only stores the flag; rows reflect it after their next bind, such as the one caused by a
        // later setData or trigger.
        isOperation = enable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_channel_recommend_item, parent, false);
        return new ViewHolder(view, listener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is captured at bind time and given unchanged to the listener.
        holder.mPosition = holder.getAdapterPosition();
        PCategory.Category category = datas.get(position);
        holder.item = category;
        // For example, plateName "Sports" becomes "+Sports" in operation mode and " Sports"
        // otherwise, which is the same length either way.
        holder.content.setText(isOperation ? "+" + category.plateName : " " + category.plateName);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private PCategory.Category item;
        private int mPosition;

        ViewHolder(View view, final OnItemClickListener<PCategory.Category> listener) {
            super(view);
            content = view.findViewById(R.id.tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // With no listener, the tap is only reported to AutoTrackerAgent.
                    if (listener != null) {
                        listener.onItemClick(view, item, mPosition);
                    }
                }
            });

        }
    }
}
