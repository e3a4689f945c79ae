/*
 * Binds a WeatherPlate to a row that shows the plate name and, when weather was found, the current
 * conditions and temperature.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.pojo.WeatherPlate;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 天气版块：版块名和当前天气、温度（未查到时只显示版块名）
 */
public class WeatherViewBinder extends ItemViewBinder<WeatherPlate, WeatherViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_discover_weather_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WeatherPlate item) {
        holder.nameTv.setText(item.plate.plateName);
        // Both weather and its nowWeather must be present. For example, weather "Sunny" with
        // temperature 25 shows "Sunny 25°".
        if (item.weather != null && item.weather.nowWeather != null) {
            holder.weatherTv.setText(item.weather.nowWeather.weather + " " + item.weather.nowWeather.temperature + "°");
        } else {
            // The text is cleared because holders are recycled; without this, a row with no
            // weather would still show another plate's reading.
            holder.weatherTv.setText(null);
        }
    }

    /**
     * Looks up both text views once, at creation, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView weatherTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            weatherTv = itemView.findViewById(R.id.weather_tv);
        }
    }
}
