/*
 * Loads one server-side article into a title and an HTML body. The "type" extra picks which
 * request is sent. All three requests share one callback, which validates the reply before
 * touching the views.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

/**
 * The agreement / privacy document screen: extra "type" "b" user agreement (the disclaimer), "1"
 * privacy policy, "about" about us; the article {title, content (HTML)} comes from the server.
 */
public class PcMianzheshenminActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView contentTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_mianzheshenmin);
        titleTv = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.about_us_content_tv);
        // The extra may be missing; a null type falls through to the else branch below.
        String type = getIntent().getStringExtra("type");
        // One callback serves every article type, so a change to its parsing affects all three
        // screens.
        RxStringCallback callback = new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject json = new Gson().fromJson(response, JsonObject.class);
                // The reply must have code 200 and an object "data"; otherwise a failure toast is
                // shown and the title and body stay as the layout left them.
                if (json == null || !json.has("code") || json.get("code").getAsInt() != 200
                        || !json.has("data") || !json.get("data").isJsonObject()) {
                    Toast.makeText(PcMianzheshenminActivity.this, "获取内容失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonObject data = json.getAsJsonObject("data");
                // Both "title" and "content" must be present in data for these two lines to run.
                titleTv.setText(data.get("title").getAsString());
                // The content is HTML, rendered into styled text by Html.fromHtml.
                contentTv.setText(Html.fromHtml(data.get("content").getAsString()));
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        };
        // Only "1" and "about" are matched; every other value, including "b" and a missing extra,
        // requests the relief article through TMUserAjaxModelImpl.
        if ("1".equals(type)) {
            TMLoginedUserAjaxModelImpl.getInstance(this).getPrivacyArticle(callback);
        } else if ("about".equals(type)) {
            TMLoginedUserAjaxModelImpl.getInstance(this).getAboutUsArticle(callback);
        } else {
            TMUserAjaxModelImpl.getInstance(this).getReliefArticle(callback);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking runs first; only back_rl has an action.
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }
}
