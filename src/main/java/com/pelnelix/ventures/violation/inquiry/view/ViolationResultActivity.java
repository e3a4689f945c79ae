/*
 * Shows the violation summary and list for one car, which arrives as a Parcelable under "carInfo".
 * onCreate binds the views, shows the loader and starts the request only when a car is present.
 * The success callback fills the list and the count, fine and points totals. It then writes those
 * totals and a timestamp back into the stored car JSON. Every callback outcome hides the loader.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.ViolationAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.bean.ViolationBean;
import com.pelnelix.ventures.violation.inquiry.model.TMVIModelManager;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViolationResultActivity extends Activity {

    private TextView countTv, moneyTv, scoreTv;
    /**
     * Parsed once in onCreate and applied to the header and to the three total fields.
     */
    private int themeColor;
    private CarBean carBean;
    /**
     * Shared with ViolationAdapter; rows are appended here and shown after notifyDataSetChanged.
     */
    private List<ViolationBean> violationBeans;
    private ViolationAdapter violationAdapter;
    private ListView result_list;
    private TextView result_null;
    private View popLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_result);

        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));

        violationBeans = new ArrayList<>();
        violationAdapter = new ViolationAdapter(this, violationBeans);

        findViewById(R.id.base_header_rl).setBackgroundColor(themeColor);

        countTv = findViewById(R.id.count_tv);
        countTv.setTextColor(themeColor);
        moneyTv = findViewById(R.id.money_tv);
        moneyTv.setTextColor(themeColor);
        scoreTv = findViewById(R.id.score_tv);
        scoreTv.setTextColor(themeColor);

        TextView title = findViewById(R.id.title_tv);
        title.setText("违章查询结果");
        RelativeLayout backLl = findViewById(R.id.back_rl);
        backLl.setVisibility(View.VISIBLE);
        backLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                ViolationResultActivity.this.finish();
            }
        });
        TextView query_chepai = findViewById(R.id.query_chepai);
        TextView query_city = findViewById(R.id.query_city);
        popLoader = findViewById(R.id.popLoader);
        // Stays visible until a callback arrives; if the extras hold no car, no request is made
        // and it stays visible.
        popLoader.setVisibility(View.VISIBLE);
        result_null = findViewById(R.id.result_null);
        result_list = findViewById(R.id.result_list);
        result_list.setAdapter(violationAdapter);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            carBean = extras.getParcelable("carInfo");
            if (carBean != null) {
                // The plate is shown in upper case only; the request and the stored-car matching
                // both use the number exactly as stored.
                query_chepai.setText(carBean.getCarNumber().toUpperCase());
                query_city.setText(carBean.getCityName());
                getViolation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.translucentStatusBar(this, true);
    }

    private void getViolation() {

        JsonObject param = new JsonObject();
        param.addProperty("plateNumber", carBean.getCarNumber());
        param.addProperty("vin", carBean.getCarCode());
        param.addProperty("engineNo", carBean.getCarEngineCode());
        // Fixed value sent for every car, whatever type the car is.
        param.addProperty("carType", "02");
        param.addProperty("city", carBean.getCityName());
        TMVIModelManager.getInstance(this).getViolation(param.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String data) {
                // Hidden first, so every onNext branch, success or not, clears the loader.
                popLoader.setVisibility(View.GONE);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                boolean success = jsonObject.get("success").getAsBoolean();
                if (success) {
                    String count = "0";
                    String money = "0";
                    String score = "0";
                    JsonObject result = jsonObject.getAsJsonObject("data");
                    // amount arrives as a string and is parsed. When it is 0, no totals are read,
                    // count, money and score stay "0", and the empty-result view is shown.
                    int amount = Integer.parseInt(result.get("amount").getAsString());
                    if (amount > 0) {
                        score = result.get("totalPoints").getAsString();
                        money = result.get("totalFine").getAsString();
                        count = result.get("untreated").getAsString();

                        // Violations are appended without clearing first, since this activity
                        // makes only one request.
                        JsonArray array = result.getAsJsonArray("violations");
                        for (int i = 0; i < array.size(); i++) {
                            ViolationBean violationBean = gson.fromJson(array.get(i), ViolationBean.class);
                            violationBeans.add(violationBean);
                        }
                        countTv.setText(String.valueOf(count));
                        moneyTv.setText(String.valueOf(money));
                        scoreTv.setText(String.valueOf(score));
                    } else {
                        result_null.setVisibility(View.VISIBLE);
                    }
                    // Totals are saved even when amount is 0, so a car with no violations is
                    // stored with "0", "0", "0" and a fresh update time.
                    carBean.setTotalFine(money);
                    carBean.setTotalPoints(score);
                    carBean.setUntreated(count);
                    carBean.setLastUpdateTime(System.currentTimeMillis());
                    String json = TMVISharePUtil.getTMCars(ViolationResultActivity.this);
                    if (!TextUtils.isEmpty(json)) {
                        JsonArray jsonArray = gson.fromJson(json, JsonArray.class);
                        Iterator it = jsonArray.iterator();
                        while (it.hasNext()) {
                            JsonElement jsonElement = (JsonElement) it.next();
                            CarBean bean = gson.fromJson(jsonElement, CarBean.class);
                            // Matched by car number, then removed and re-added, so the updated
                            // entry moves to the end; stored cars [A, B, C] become [B, C, A] after
                            // querying A.
                            if (bean.getCarNumber().equals(carBean.getCarNumber())) {
                                jsonArray.remove(jsonElement);
                                // Converting the bean to JSON text and back gives a JsonObject
                                // holding the updated fields, which can then go into the
                                // JsonArray.
                                JsonObject jsonObject1 = gson.fromJson(gson.toJson(carBean), JsonObject.class);
                                jsonArray.add(jsonObject1);
                                break;
                            }
                        }
                        // Saved only when stored JSON already existed; with nothing stored, the
                        // totals stay on the in-memory bean alone.
                        TMVISharePUtil.saveTMCars(ViolationResultActivity.this, gson.toJson(jsonArray));
                    }
                    violationAdapter.notifyDataSetChanged();
                } else {
                    // On failure, the server's message replaces the empty-result text.
                    String result = jsonObject.get("message").getAsString();
                    result_null.setText(result);
                    result_null.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Object tag, Throwable t) {
                // Network errors only hide the loader; no message or empty view is shown.
                popLoader.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(Object tag, Throwable t) {
                popLoader.setVisibility(View.GONE);
            }
        });
    }
}
