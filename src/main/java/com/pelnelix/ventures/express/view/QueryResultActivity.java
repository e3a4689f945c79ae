/*
 * Shows one tracking query. The company and number come from the intent, and ExpressService.query
 * then runs with the company's code. The reply fills a status line and a list of trace lines. A
 * null body or a transport failure shows a fixed failure text, and a non-zero status shows the
 * server's msg. The header uses the stored theme colour.
 */
package com.pelnelix.ventures.express.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;
import com.pelnelix.ventures.express.model.ExpressService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 快递查询结果：公司（"express_company"）、单号（"express_number"）、投递状态和物流轨迹
 */
public class QueryResultActivity extends TMActivity {

    /**
     * Indexed by deliverystatus; index 0 is blank, so only 1 to 4 show text.
     */
    private static final String[] DELIVERY_STATUS = {"", "在途中", "派件中", "已签收", "派送失败"};

    /**
     * Backs the adapter; it is cleared and refilled on each reply, and the adapter is then
     * notified.
     */
    private final List<String> traces = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_result);
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("查询结果");
        findViewById(R.id.back_rl).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        // Both extras must be present; the company is unparcelled through
        // ExpressCompanyBean.CREATOR.
        ExpressCompanyBean company = getIntent().getParcelableExtra("express_company");
        String number = getIntent().getStringExtra("express_number");
        ((TextView) findViewById(R.id.express_company_tv)).setText(company.getExpName());
        ((TextView) findViewById(R.id.express_number_tv)).setText(number);
        TextView statusTv = findViewById(R.id.status_tv);
        ListView traceLv = findViewById(R.id.trace_lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, traces);
        traceLv.setAdapter(adapter);
        ExpressService.create().query(company.getExpCode(), number).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null) {
                    statusTv.setText("查询失败");
                    return;
                }
                if (body.get("status").getAsInt() != 0) {
                    statusTv.setText(body.get("msg").getAsString());
                    return;
                }
                JsonObject result = body.getAsJsonObject("result");
                int status = result.get("deliverystatus").getAsInt();
                // Zero and out-of-range values show nothing; e.g. deliverystatus 3 shows 已签收,
                // while 7 or -1 leave the text empty.
                statusTv.setText(status > 0 && status < DELIVERY_STATUS.length ? DELIVERY_STATUS[status] : "");
                traces.clear();
                for (JsonElement e : result.getAsJsonArray("list")) {
                    JsonObject item = e.getAsJsonObject();
                    // Each trace becomes its time and status joined by two spaces, in the order
                    // the server lists them.
                    traces.add(item.get("time").getAsString() + "  " + item.get("status").getAsString());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                statusTv.setText("查询失败");
            }
        });
    }
}
