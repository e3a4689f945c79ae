/*
 * Binds a list of CarBean to rows of a RecyclerView. Position 0 is always drawn as the "add car"
 * row, whatever its bean holds. Every later position shows a plate number, untreated count, fine
 * total, points and a relative last-query time. The theme color is read from shared preferences
 * once, in the constructor, and applied on every bind. All clicks from the add row, a car row and
 * a car's delete area go to one OnItemClickListener with the clicked view and position, so the
 * listener must tell them apart by the view.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.CarsViewHolder> {

    private List<CarBean> mData;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private int themeColor;

    public CarsAdapter(Context context, List<CarBean> cars, OnItemClickListener listener) {
        this.mData = cars;
        this.mContext = context;
        this.onItemClickListener = listener;
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // color it recognizes, so construction would fail.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
    }

    @Override
    public CarsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_car, viewGroup,false);
        return new CarsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarsViewHolder carsViewHolder, @SuppressLint("RecyclerView") final int i) {
        // Index 0 is read but not displayed, so a list of three beans shows the add row and two
        // cars.
        final CarBean carBean = mData.get(i);
        //设置主题色
        carsViewHolder.addCarTv.setTextColor(themeColor);
        carsViewHolder.carInfoRl.setBackgroundColor(themeColor);

        // Both branches set all three visibilities, so a holder recycled between the add row and a
        // car row shows only the right parts.
        if (i == 0) {
            carsViewHolder.addCarLl.setVisibility(View.VISIBLE);
            carsViewHolder.addCarLineTv.setVisibility(View.VISIBLE);
            carsViewHolder.carLl.setVisibility(View.GONE);
        } else {
            carsViewHolder.addCarLl.setVisibility(View.GONE);
            carsViewHolder.addCarLineTv.setVisibility(View.GONE);
            carsViewHolder.carLl.setVisibility(View.VISIBLE);
            // 填充数据
            carsViewHolder.carNumberTv.setText(carBean.getCarNumber().toUpperCase());
            carsViewHolder.countTv.setText(String.valueOf(carBean.getUntreated()));
            carsViewHolder.moneyTv.setText(String.valueOf(carBean.getTotalFine()));
            carsViewHolder.scoreTv.setText(String.valueOf(carBean.getTotalPoints()));
            String queyrTime = "上次查询时间：" + formatLastUpdateTime(carBean.getLastUpdateTime());
            carsViewHolder.queryTimeTv.setText(queyrTime);
            // 删除车牌号监听事件
            carsViewHolder.deleteCarLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onItemClickListener.onItemClick(v, i);
                }
            });
        }
        // With a null listener no click handlers are attached to the add or car rows in this bind.
        if (onItemClickListener != null) {
            carsViewHolder.addCarLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onItemClickListener.onItemClick(v, i);
                }
            });
            carsViewHolder.carLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onItemClickListener.onItemClick(v, i);
                }
            });
        }
    }

    /**
     * Turns a millisecond timestamp into an age label: not positive gives "无记录", under 60 s "刚刚",
     * then minutes, hours, days, and 30-day months.
     */
    private String formatLastUpdateTime(long lastUpdate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        if (lastUpdate <= 0) {
            return "无记录";
        }
        // Elapsed whole seconds; a timestamp in the future gives a negative value, which falls
        // into the "刚刚" case.
        long allSeconds = (System.currentTimeMillis() - lastUpdate) / 1000;
        int seconds = (int) allSeconds;
        int minutes = (int) (allSeconds / 60);
        int hours = (int) (allSeconds / 60 / 60);
        int days = (int) (allSeconds / 60 / 60 / 24);
        // A month counts as 30 days, so 45 days ago gives days 45 and months 1, returning "1个月前".
        int months = (int) (allSeconds / 60 / 60 / 24 / 30);
        // Checked smallest unit first. For 90 minutes ago, allSeconds is 5400, minutes is 90 and
        // hours is 1, so the result is "1小时前".
        if (seconds < 60) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (hours < 24) {
            return hours + "小时前";
        } else if (days < 30) {
            return days + "天前";
        } else {
            return months + "个月前";
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once so binds don't repeat findViewById.
     */
    class CarsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout carLl, addCarLl;
        private TextView addCarLineTv;
        private TextView carNumberTv, countTv, moneyTv, scoreTv, queryTimeTv,addCarTv; // 车号 违章条数 罚款金额 扣分 查询时间
        private LinearLayout deleteCarLl;

        private RelativeLayout carInfoRl;

        CarsViewHolder(View itemView) {
            super(itemView);
            carLl = itemView.findViewById(R.id.car_ll);
            addCarLl = itemView.findViewById(R.id.add_car_ll);
            addCarLineTv = itemView.findViewById(R.id.add_car_line_tv);
            carNumberTv = itemView.findViewById(R.id.car_number_tv);
            deleteCarLl = itemView.findViewById(R.id.delete_car_ll);
            countTv = itemView.findViewById(R.id.count_tv);
            moneyTv = itemView.findViewById(R.id.money_tv);
            scoreTv = itemView.findViewById(R.id.score_tv);
            queryTimeTv = itemView.findViewById(R.id.query_time_tv);
            addCarTv = itemView.findViewById(R.id.add_car_tv);
            // Id car_info_ll is bound as a RelativeLayout; the layout must declare that view as
            // one.
            carInfoRl = itemView.findViewById(R.id.car_info_ll);
        }
    }

    /**
     * One callback for all row clicks; position is the adapter index, where 0 is the add row.
     */
    public interface OnItemClickListener {
        void onItemClick (View v, int position);
    }
}
