/*
 * Binds a list of hourly forecasts to a RecyclerView, one inflated item per entry, showing the
 * time, the temperature with a degree sign, and an icon. The icon is looked up by name when the
 * item is bound: "w" plus the entry's img, as a mipmap of the app's package. The adapter keeps the
 * caller's list, so later changes to it appear only after a notify call.
 */
package com.pelnelix.ventures.tm_weather.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_weather.R;
import com.pelnelix.ventures.tm_weather.entity.TMWeatherEntity;

import java.util.ArrayList;

/**
 * Hourly weather (horizontal): time, icon, temperature
 */
public class TM24WeatherAdapter extends RecyclerView.Adapter<TM24WeatherAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list, not a copy. Its size is the item count.
     */
    private final ArrayList<TMWeatherEntity.HourlyBean> hourlyBeans;

    public TM24WeatherAdapter(Context context, ArrayList<TMWeatherEntity.HourlyBean> hourlyBeans) {
        this.context = context;
        this.hourlyBeans = hourlyBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tm_weather_hourly_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TMWeatherEntity.HourlyBean bean = hourlyBeans.get(position);
        holder.timeTv.setText(bean.getTime());
        // The temperature is text and is printed as it is, for example "21" shows as "21°".
        holder.tempTv.setText(bean.getTemp() + "°");
        // getIdentifier returns 0 when no such mipmap exists. For example, img "3" looks up mipmap
        // w3.
        holder.weatherIv.setImageResource(context.getResources().getIdentifier("w" + bean.getImg(), "mipmap", context.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return hourlyBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTv;
        final TextView tempTv;
        final ImageView weatherIv;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time_tv);
            tempTv = itemView.findViewById(R.id.temp_tv);
            weatherIv = itemView.findViewById(R.id.weather_iv);
        }
    }
}
