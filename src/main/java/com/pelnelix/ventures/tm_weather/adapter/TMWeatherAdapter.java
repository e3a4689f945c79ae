/*
 * Fills a ListView-style list with daily forecasts: the weekday, the daytime weather, a "low° ~
 * high°" range taken from the night low and the day high, and an icon found by name. Rows are
 * reused through convertView, and their views are looked up again on every call.
 */
package com.pelnelix.ventures.tm_weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_weather.R;
import com.pelnelix.ventures.tm_weather.entity.TMWeatherEntity;

import java.util.ArrayList;

/**
 * Weather of the coming days: weekday, daytime weather and icon, low/high temperature
 */
public class TMWeatherAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TMWeatherEntity.DailyBean> dailyBeans;

    public TMWeatherAdapter(Context context, ArrayList<TMWeatherEntity.DailyBean> dailyBeans) {
        this.context = context;
        this.dailyBeans = dailyBeans;
    }

    @Override
    public int getCount() {
        // The caller's list, read live, so it must be changed only alongside a notify call.
        return dailyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return dailyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_weather_daily_item, parent, false);
        }
        TMWeatherEntity.DailyBean bean = dailyBeans.get(position);
        ((TextView) convertView.findViewById(R.id.week_tv)).setText(bean.getWeek());
        ((TextView) convertView.findViewById(R.id.weather_tv)).setText(bean.getDay().getWeather());
        ((TextView) convertView.findViewById(R.id.temp_tv)).setText(bean.getNight().getTemplow() + "° ~ " + bean.getDay().getTemphigh() + "°");
        // Same naming as the hourly list: "w" plus the day's img, and 0 when no such mipmap
        // exists.
        int id = context.getResources().getIdentifier("w" + bean.getDay().getImg(), "mipmap", context.getPackageName());
        ((ImageView) convertView.findViewById(R.id.weather_iv)).setImageResource(id);
        return convertView;
    }
}
