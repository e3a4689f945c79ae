/*
 * Shows a row of category titles and highlights the one at the select index. setData and
 * setSelectPosition both send a "title_click" event through StatService with the highlighted name,
 * then refresh every row. A tap only reports its position to the TitleClickListener, so the host
 * must call setSelectPosition for the highlight to move.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.home.DiscountHomeContract;

import java.util.ArrayList;
import java.util.List;

public class DiscountTitleAdapter extends RecyclerView.Adapter<DiscountTitleAdapter.TitleViewHolder>{

    private Context mContext;
    private List<String> titleList = new ArrayList<>();
    private DiscountHomeContract.TitleClickListener mClickListener;
    /**
     * Index of the highlighted title. It starts at 0, is not checked against the list, and
     * survives setData, so a fresh list keeps the same index.
     */
    private int select = 0;
    public DiscountTitleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setClickListener(DiscountHomeContract.TitleClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setData(List<DiscountTitleBean> list){
        titleList.clear();
        for (DiscountTitleBean bean : list){
            titleList.add(bean.getName());
        }
        // The event fires only when the index falls inside the new list: with three titles and
        // select at 3, nothing is sent.
        if (titleList.size() > select){
            StatService.onEvent(mContext, "title_click", titleList.get(select));
        }
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position){
        select = position;
        // Fires on every call, even when the position is unchanged.
        if (titleList.size() > select){
            StatService.onEvent(mContext, "title_click", titleList.get(select));
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discount_title_item,parent,false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, final int position) {
        holder.title.setText(titleList.get(position));
        // Both TextViews receive the same text, but only title changes colour and size.
        holder.titleInvisible.setText(titleList.get(position));
        // The selected title uses the theme colour at 17sp and every other title is plain black at
        // 14sp; setTextSize takes its value in sp.
        if (select == position){
            holder.title.setTextColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(mContext)));
            holder.title.setTextSize(17);
        }
        else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.black_pure));
            holder.title.setTextSize(14);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (mClickListener != null){
                    mClickListener.onTitleClickListener(position);
                }
            }
        });
    }


    class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView titleInvisible;
        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discount_title);
            titleInvisible = itemView.findViewById(R.id.discount_invisible);
        }
    }
}
