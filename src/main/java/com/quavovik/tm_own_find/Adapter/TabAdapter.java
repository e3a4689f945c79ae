/*
 * A RecyclerView adapter for a strip of tabs, one per FindModelTypeNameListData, each showing its
 * type name. The tab at selectPosition gets the theme color on its text and underline, and every
 * other tab gets black text and a transparent line. The selection moves through setSelectPosition
 * or through a click, and either path rebinds all tabs.
 */
package com.quavovik.tm_own_find.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.quavovik.tm_own_find.Listener.OnItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.FindModelTypeNameListData;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private OnItemClickListener onItemClickListener;

    private List<FindModelTypeNameListData> mList;
    /**
     * Starts on the first tab. It is an index into mList and is not checked against the list size.
     */
    private int selectPosition = 0;
    private Context mContext;
    private int themeColor;

    public TabAdapter(Context context, List<FindModelTypeNameListData> findModelTypeNameListDatas) {
        this.mList = new ArrayList<>();
        this.mContext = context;
        // The theme color is parsed once here, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(mContext));
        mList.clear();
        // The list is copied, so later changes to the caller's list are not shown.
        mList.addAll(findModelTypeNameListDatas);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinding every tab redraws both the old and the new selection.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_find_tab_item, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        holder.title.setText(mList.get(position).getType_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The selection moves on a click only when a listener is set. Without one, a tap
                // is only tracked.
                if (onItemClickListener != null) {
                    // The listener runs before selectPosition changes, so during the callback
                    // selectPosition still holds the previous tab.
                    onItemClickListener.OnItemClick(position);
                    if (position != selectPosition) {
                        selectPosition = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Both branches set both colors because recycled holders keep the colors from their last
        // bind.
        if (position == selectPosition) {
            holder.title.setTextColor(themeColor);
            holder.line.setBackgroundColor(themeColor);
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.find_black));
            holder.line.setBackgroundColor(mContext.getResources().getColor(R.color.find_transparent));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;

        public TabViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            line = itemView.findViewById(R.id.button_line);
        }
    }
}
