/*
 * Shows browsing history grouped under up to three headers (today, within a week, earlier) and
 * supports a selection mode for batch deletion. setData drops any header rows in the input and
 * sorts the remaining items into buckets with betweenDayType. It then rebuilds one flat list in
 * which each non-empty bucket is preceded by a synthetic header row. Header rows and content rows
 * use separate view types and holders. Selection works by row position: taps in edit mode toggle
 * positions, setFull selects every content row, and getSelectIdString maps the positions to
 * footprint ids.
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
import com.pelnelix.ventures.usercenter.server.bean.UcHistoryListData;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HistoryItemListener clickListener;
    private List<UcHistoryListData> dataList = new ArrayList<>();
    /**
     * Holds positions into dataList, so header rows shift the indexes. With one today header and
     * two items, the items sit at positions 1 and 2.
     */
    private Set<Integer> deleteList = new HashSet<>();
    private boolean isEdit = false;
    /**
     * Counts the headers added by the last setData, from 0 to 3.
     */
    private int titleCount = 0;
    private Context mContext;
    private RequestOptions requestOptions;

    public HistoryAdapter(Context context) {
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.collection_default)
                .error(R.drawable.collection_default)
                .transform(new GlideRoundTransform(mContext, 5));
        this.mContext = context;
    }

    public void setData(List<UcHistoryListData> data) {
        deleteList.clear();
        this.dataList.clear();
        titleCount = 0;
        List<UcHistoryListData> todayData = new ArrayList<>();
        List<UcHistoryListData> weekData = new ArrayList<>();
        List<UcHistoryListData> laterData = new ArrayList<>();
        for (UcHistoryListData ucHistoryListData : data) {
            if (!ucHistoryListData.getIs_title()) {
                // create_time is multiplied by 1000 because betweenDayType expects milliseconds,
                // and the 1000L literal makes the multiplication run in long arithmetic.
                int dayType = betweenDayType(ucHistoryListData.getCreate_time() * 1000L);
                if (dayType == 1) {
                    todayData.add(ucHistoryListData);
                }
                if (dayType == 2) {
                    weekData.add(ucHistoryListData);
                }
                if (dayType == 3) {
                    laterData.add(ucHistoryListData);
                }
            }
        }
        // Buckets are appended in a fixed order (today, week, earlier), whatever the input order.
        // Items keep their input order within a bucket.
        if (todayData.size() > 0) {
            UcHistoryListData temp = new UcHistoryListData();
            temp.setIs_title(true);
            temp.setTitle_big("今天");
            dataList.add(temp);
            dataList.addAll(todayData);
            titleCount++;
        }
        if (weekData.size() > 0) {
            UcHistoryListData temp = new UcHistoryListData();
            temp.setIs_title(true);
            temp.setTitle_big("一周内");
            dataList.add(temp);
            dataList.addAll(weekData);
            titleCount++;
        }
        if (laterData.size() > 0) {
            UcHistoryListData temp = new UcHistoryListData();
            temp.setIs_title(true);
            temp.setTitle_big("更早");
            dataList.add(temp);
            dataList.addAll(laterData);
            titleCount++;
        }
        this.notifyDataSetChanged();
    }

    /**
     * 按与当前日期相差的天数分类
     *
     * @param millSec 毫秒数
     * @return 1：今天，2：一周内，3：更早
     */
    private int betweenDayType(long millSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millSec);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());

        // The difference counts calendar days, not 24-hour spans, so an entry from 23:59 yesterday
        // counts as one day back even a minute later.
        int calendarDay = calendar2.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);

        // Across a year boundary only the previous year is handled, by adding that year's length.
        // For example, Dec 30 of a 365-day year (day 364) seen on Jan 2 (day 2) gives 2 - 364 +
        // 365 = 3, which is type 2. Entries two or more years back, or in a later year, are type
        // 3.
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) - 1) {
                calendarDay += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            } else {
                return 3;
            }
        }
        // Zero means today, and a negative value (a day later this year) also lands in type 1.
        // Differences of 1 to 6 are type 2, and 7 and above are type 3.
        if (calendarDay <= 0) {
            return 1;
        } else if (calendarDay < 7) {
            return 2;
        } else {
            return 3;
        }
    }

    public void setClickListener(HistoryItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The selection is cleared whether edit mode is turned on or off.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        deleteList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Header rows are skipped, so only content rows are selected. For example, rows [header, a, b,
     * header, c] give {1,2,4} and a count of 3.
     */
    public void setFull(boolean full) {
        if (full) {
            deleteList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).getIs_title()) {
                    deleteList.add(i);
                }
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
     * Returns null when nothing is selected. Otherwise it joins ids with commas in the set's
     * iteration order.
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
            if (!dataList.get(integer).getIs_title()) {
                idStr.append(dataList.get(integer).getFootprint_id());
            }
        }
        return idStr.toString();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 (header) gets the title layout, and every other type gets the content
        // layout.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_title_item, parent, false);
            return new HistoryTitleViewHolder(view);
        }
        // 在这里获取布局的view的引用
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_content_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Content binding needs both a content holder and a non-header row, so a header row never
        // gets image loading or a click handler.
        if (h instanceof HistoryViewHolder && !dataList.get(position).getIs_title()) {
            HistoryViewHolder holder = (HistoryViewHolder) h;
            holder.item_text.setText(dataList.get(position).getTitle());
            RequestBuilder<Drawable> requestBuilder;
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
            // The handler captures the bound position. In edit mode it toggles that position and
            // rebinds only this row; otherwise it passes the item to the listener.
            h.itemView.setOnClickListener(new View.OnClickListener() {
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
                            clickListener.onHistoryItemClick(dataList.get(position));
                        }
                    }
                }
            });
        }
        if(h instanceof HistoryTitleViewHolder){
            HistoryTitleViewHolder holder = (HistoryTitleViewHolder) h;
            holder.title.setText(dataList.get(position).getTitle_big());
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows report type 1 and content rows type 2, matching the layouts chosen in
        // onCreateViewHolder.
        return dataList.get(position).getIs_title() ? 1 : 2;
    }


    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        ImageView img_icon;
        ImageView selectIcon;

        public HistoryViewHolder(View view) {
            super(view);
            item_text = view.findViewById(R.id.txt_content);
            img_icon = view.findViewById(R.id.img_icon);
            selectIcon = view.findViewById(R.id.select_image_icon);
        }
    }

    class HistoryTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HistoryTitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.history_title);
        }
    }

    public interface HistoryItemListener {
        void onHistoryItemClick(UcHistoryListData item);
        void onSelectSizeChange(int size);
    }
}
