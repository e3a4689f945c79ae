/*
 * Shows company search results, each a JSON object whose "unit_name" string becomes the row text,
 * and passes the tapped object to the listener given at construction. setData swaps in a new list
 * and addData appends more results to it, each followed by a full redraw.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.inf.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JsonObject> listData = new ArrayList<>();
    private Gson gson = new Gson();
    private Context mContext;
    private ItemListener.Company itemListener;

    public CompanyAdapter(Context context, ItemListener.Company listener) {
        this.itemListener = listener;
        this.mContext = context;
    }

    /**
     * Keeps the caller's list object itself, so a later addData appends into that same list.
     */
    public void setData(List<JsonObject> data) {
        this.listData = data;
        this.notifyDataSetChanged();
    }

    public void addData(List<JsonObject> data) {
        this.listData.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 在这里获取布局的view的引用
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_search, parent, false);
        return new ViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JsonObject object = listData.get(position);
        ((ViewHolder) holder).bind(object);
    }

    /**
     * Payloads are ignored, so every partial update redoes the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Reports no rows when the list is null, which setData can store.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so the single view type 0 is enough.
        return 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView poi_name;
        private RelativeLayout rlPoiSearch;
        private ItemListener.Company itemClick;

        ViewHolder(View itemView, ItemListener.Company itemClick) {
            super(itemView);
            poi_name = itemView.findViewById(R.id.poi_name);
            rlPoiSearch = itemView.findViewById(R.id.rlPoiSearch);
            this.itemClick = itemClick;
        }

        /**
         * 赋值
         */
        @SuppressLint("SetTextI18n")
        void bind(JsonObject poiItem) {
            // When unit_name is an empty string the builder stays empty and the row text is
            // cleared, so a recycled row never keeps its old name.
            StringBuilder sb =new StringBuilder();
            String unit_name = poiItem.get("unit_name").getAsString();
            if (!TextUtils.isEmpty(unit_name)) {
                sb.append(unit_name);
            }
            poi_name.setText(sb);
            // A new handler is set on every bind so a tap always reports the object now shown in
            // this row.
            rlPoiSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    itemListener.clickCom(poiItem);
                }
            });
        }
    }
}
