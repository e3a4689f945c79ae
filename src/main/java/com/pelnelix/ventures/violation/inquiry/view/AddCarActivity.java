/*
 * Collects a new car's details and appends it to the stored car list. On create, the screen themes
 * its header and wires back and save. It then starts an empty city list and requests the queryable
 * cities, which fill the list once the reply arrives. Choosing a city writes its name into cityTv,
 * and saveCar reads that label back. Saving validates the fields, rejects a plate already saved,
 * appends the car to the JSON array in TMVISharePUtil and closes the screen. Other screens see the
 * new car only by reading the stored list again.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.CityAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;
import com.pelnelix.ventures.violation.inquiry.model.TMVIModelManager;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Add a car: plate number, VIN, engine number and query city (chosen from the queryable cities), saved to the device's
 * car list
 */
public class AddCarActivity extends TMActivity implements CityAdapter.OnItemClickListener {

    private EditText carNumberEt, carCodeEt, engineCodeEt;
    private TextView cityTv;
    private CityAdapter cityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        // The header color is parsed from the stored theme color string.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("添加车辆");
        View back = findViewById(R.id.back_rl);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        carNumberEt = findViewById(R.id.car_number_et);
        carCodeEt = findViewById(R.id.car_code_et);
        engineCodeEt = findViewById(R.id.engine_code_et);
        cityTv = findViewById(R.id.city_tv);
        RecyclerView cityLv = findViewById(R.id.city_lv);
        cityLv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so no city can be chosen before the cities reply
        // arrives.
        cityAdapter = new CityAdapter(this, new ArrayList<>(), this);
        cityLv.setAdapter(cityAdapter);
        findViewById(R.id.save_btn).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            saveCar();
        });
        TMVIModelManager.getInstance(this).getCities(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                // Only a reply whose "success" is true replaces the list; its "data" must be an
                // array of city objects.
                if (jsonObject.get("success").getAsBoolean()) {
                    List<CityBean> cities = new Gson().fromJson(jsonObject.get("data"), new TypeToken<List<CityBean>>() {
                    }.getType());
                    // updateListView receives the parsed list.
                    cityAdapter.updateListView(cities);
                }
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes the adapter's current list, and the chosen name is the only way
        // cityTv gets text.
        cityTv.setText(cityAdapter.getCityBeans().get(position).getCity_name());
    }

    /**
     * Long presses on a city are ignored.
     */
    @Override
    public void onItemLongClick(View v, int position) {
    }

    private void saveCar() {
        // Plates are upper-cased before comparing and saving, so "ab123" and "AB123" count as the
        // same car.
        String carNumber = carNumberEt.getText().toString().trim().toUpperCase();
        String carCode = carCodeEt.getText().toString().trim();
        String engineCode = engineCodeEt.getText().toString().trim();
        String city = cityTv.getText().toString();
        // The three text fields are checked before the city, so a form with both problems reports
        // the missing fields first.
        if (TextUtils.isEmpty(carNumber) || TextUtils.isEmpty(carCode) || TextUtils.isEmpty(engineCode)) {
            Toast.makeText(this, "请填写完整的车辆信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, "请选择查询城市", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        String json = TMVISharePUtil.getTMCars(this);
        // An empty saved string starts a new array, so the first car needs no existing data.
        JsonArray cars = TextUtils.isEmpty(json) ? new JsonArray() : gson.fromJson(json, JsonArray.class);
        for (JsonElement car : cars) {
            // Each saved element is parsed back into a CarBean just to compare plate numbers,
            // using exact equality after upper-casing.
            if (carNumber.equals(gson.fromJson(car, CarBean.class).getCarNumber())) {
                Toast.makeText(this, "该车辆已添加", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The new car has null totals and a time of 0; Gson leaves null fields out of the JSON by
        // default.
        cars.add(gson.toJsonTree(new CarBean(carNumber, carCode, engineCode, city)));
        // The whole array is rewritten, replacing the previous saved string.
        TMVISharePUtil.saveTMCars(this, gson.toJson(cars));
        finish();
    }
}
