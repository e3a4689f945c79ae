/*
 * Shows a feedback form and submits its text to the server. On submit, the trimmed text is
 * checked, wrapped as {"content": text} and sent through
 * TMLoginedUserAjaxModelImpl.addOpinionInfo. A reply with code 200 shows success and closes the
 * screen; any other reply shows the server's msg or a generic failure message. A transport error
 * shows a network-error toast and leaves the form open, so the user can retry.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 意见反馈：提交到 addOpinionInfo
 */
public class PcFeedInfoActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText contentEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_feed_info);
        ((TextView) findViewById(R.id.title_tv)).setText("意见反馈");
        contentEt = findViewById(R.id.feed_content_et);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before any branch runs, so both back and submit are
        // counted.
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        } else if (v.getId() == R.id.submit_btn) {
            // Trimming makes input of only spaces count as empty.
            String content = contentEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // Building the body with JsonObject escapes quotes and newlines in the user's text.
            JsonObject param = new JsonObject();
            param.addProperty("content", content);
            TMLoginedUserAjaxModelImpl.getInstance(this).addOpinionInfo(param.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    // An empty response parses to null, which the checks below treat as a failure.
                    JsonObject json = new Gson().fromJson(response, JsonObject.class);
                    if (json != null && json.has("code") && json.get("code").getAsInt() == 200) {
                        Toast.makeText(PcFeedInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's msg is preferred; "提交失败" is shown only when there is no
                        // parsed object or no msg field.
                        Toast.makeText(PcFeedInfoActivity.this, json != null && json.has("msg") ? json.get("msg").getAsString() : "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(PcFeedInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
