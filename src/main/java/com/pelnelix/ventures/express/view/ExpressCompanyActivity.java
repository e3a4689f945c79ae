/*
 * Loads the courier list from ExpressService and shows the names in a ListView, keeping the parsed
 * companies in a parallel list. Tapping a row returns that company as a Parcelable under
 * expressCompany with RESULT_OK and closes the screen. A failed or rejected load only shows a
 * toast and leaves the list empty. The header takes the stored theme colour.
 */
package com.pelnelix.ventures.express.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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
 * 选择快递公司：点选一家后以 "expressCompany" 返回给查询页
 */
public class ExpressCompanyActivity extends TMActivity {

    /**
     * companies and names are filled in the same order, so a row position indexes both; the
     * adapter reads names directly and must be notified after they change.
     */
    private final List<ExpressCompanyBean> companies = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_company);
        // The theme colour must be a valid colour string, because parseColor throws
        // IllegalArgumentException on anything else.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("选择快递公司");
        findViewById(R.id.back_rl).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        ListView companyLv = findViewById(R.id.company_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        companyLv.setAdapter(adapter);
        companyLv.setOnItemClickListener((parent, view, position, id) -> {
            AutoTrackerAgent.onViewClick(view);
            Intent data = new Intent();
            data.putExtra("expressCompany", companies.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        // On Android, Retrofit delivers callbacks on the main thread, so the lists and the adapter
        // are changed there without switching threads.
        ExpressService.create().getCompanies().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject body = response.body();
                // Status 0 means success, and any other status shows the server's msg; a null
                // body, as on a non-2xx reply, shows a fixed message.
                if (body == null || body.get("status").getAsInt() != 0) {
                    Toast.makeText(ExpressCompanyActivity.this, body == null ? "获取快递公司失败" : body.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<ExpressCompanyBean> list = new Gson().fromJson(body.get("result"), new TypeToken<List<ExpressCompanyBean>>() {
                }.getType());
                // Both lists are cleared first, so a repeated load replaces the entries rather
                // than appending to them.
                companies.clear();
                companies.addAll(list);
                names.clear();
                for (ExpressCompanyBean bean : list) {
                    names.add(bean.getExpName());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Toast.makeText(ExpressCompanyActivity.this, "获取快递公司失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
