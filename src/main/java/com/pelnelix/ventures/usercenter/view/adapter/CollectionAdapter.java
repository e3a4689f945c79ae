/*
 * Lists collected items as image-and-title rows and supports a selection mode for batch removal.
 * In normal mode a tap hands the item to the listener. After setEdit(true), taps toggle the row's
 * position in a shared selection set, and setFull selects or clears every row. Selection changes
 * reach the listener as a count, and getSelectIdString turns the selected positions into a
 * comma-separated id list. setData resets the selection because stored positions would no longer
 * match the new rows.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.server.bean.UcCollectionListData;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

    private CollectionItemListener clickListener;
    private List<UcCollectionListData> dataList = new ArrayList<>();
    /**
     * Holds adapter positions that index dataList, not ids. It is cleared when the list is
     * replaced, when edit mode is turned off, and by setFull.
     */
    private Set<Integer> deleteList = new HashSet<>();
    /**
     * Drives the play icon in onBindViewHolder: 1 hides it and 2 shows it.
     */
    private int type = 1;
    private boolean isEdit = false;
    private Context mContext;
    /**
     * Built once and shared by every row: a placeholder and error drawable plus a rounded-corner
     * transform with radius 5.
     */
    private RequestOptions requestOptions;

    public CollectionAdapter(Context context) {
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.collection_default)
                .error(R.drawable.collection_default)
                .transform(new GlideRoundTransform(mContext, 5));
        this.mContext = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setData(List<UcCollectionListData> data, int type) {
        deleteList.clear();
        this.dataList.clear();
        this.dataList.addAll(data);
        this.type = type;
        this.notifyDataSetChanged();
    }

    public void setClickListener(CollectionItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        if (!edit) {
            deleteList.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * true fills the selection with every position from 0 to size-1, so 4 rows give {0,1,2,3} and
     * a count of 4; false empties it. Either way the listener gets the new count before the rows
     * are redrawn.
     */
    public void setFull(boolean full) {
        if (full) {
            deleteList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                deleteList.add(i);
            }
        } else {
            deleteList.clear();
        }
        if (clickListener != null) {
            clickListener.onSelectSizeChange(deleteList.size());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns null rather than an empty string when nothing is selected. Ids follow the set's
     * iteration order, which HashSet does not tie to row order. For example, positions {0,2} with
     * star ids 11 and 13 can give "11,13".
     */
    public String getSelectIdString() {
        if (deleteList.isEmpty()) {
            return null;
        }
        StringBuilder idStr = new StringBuilder();
        for (Integer integer : deleteList) {
            if (idStr.length() > 0) {
                idStr.append(",");
            }
            idStr.append(dataList.get(integer).getStar_id());
        }
        return idStr.toString();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 在这里获取布局的view的引用
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_uc_collection_article_item, parent, false);
        return new CollectionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        holder.item_text.setText(dataList.get(position).getTitle());
        RequestBuilder<Drawable> requestBuilder;
        // A non-empty pic containing "http" is loaded as it is, and any other pic is treated as a
        // path on the server base URL. A missing or empty pic falls back to the default drawable.
        if (dataList.get(position).getPic() != null && !TextUtils.isEmpty(dataList.get(position).getPic())) {
            if (dataList.get(position).getPic().contains("http")) {
                requestBuilder = Glide.with(mContext)
                        .load(dataList.get(position).getPic());
            } else {
                requestBuilder = Glide.with(mContext)
                        .load(TMServerConfig.BASE_URL + dataList.get(position).getPic());
            }

        } else {
            requestBuilder = Glide.with(mContext).load(R.drawable.collection_default);
        }
        requestBuilder.apply(requestOptions).into(holder.img_icon);
        // Types other than 1 and 2 leave the icon's visibility as it was after the holder's
        // previous bind.
        switch (type) {
            case 1:
                holder.bofang.setVisibility(View.GONE);
                break;
            case 2:
                holder.bofang.setVisibility(View.VISIBLE);
                break;
        }
        if (isEdit) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (deleteList.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.icon_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.icon_unselect);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        // The handler captures the bound position. In edit mode it toggles that position in the
        // selection and rebinds only this row to update its check icon; otherwise it passes the
        // item to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                if (isEdit) {
                    if (deleteList.contains(position)) {
                        deleteList.remove(position);
                    } else {
                        deleteList.add(position);
                    }
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onSelectSizeChange(deleteList.size());
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onCollectionItemClick(dataList.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        ImageView img_icon;
        ImageView bofang;
        ImageView selectIcon;

        public CollectionViewHolder(View view) {
            super(view);
            item_text = view.findViewById(R.id.txt_content);
            img_icon = view.findViewById(R.id.img_icon);
            bofang = view.findViewById(R.id.bofang);
            selectIcon = view.findViewById(R.id.select_image_icon);
        }
    }

    public interface CollectionItemListener {
        void onCollectionItemClick(UcCollectionListData item);
        void onSelectSizeChange(int size);
    }
}
