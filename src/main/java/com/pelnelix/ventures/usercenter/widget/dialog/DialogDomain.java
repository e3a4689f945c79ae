/*
 * Shows a dialog where the user types a server base address and, on confirm, saves it and restarts
 * the app. Input that is non-empty and starts with "http" is stored as a JSON string {"url":
 * input, "hasUsed": false} under key "domain" in the private preferences file "domain". An alarm
 * then relaunches the package's launch activity about one second later, and the process exits. Any
 * other input, or the cancel button, only dismisses. show() centers the window at full width and
 * content height.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.auth.third.core.context.KernelContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

/**
 * 输入服务器域名，保存后重启应用
 */

public class DialogDomain extends Dialog implements View.OnClickListener {

    /**
     * Context from the constructor, used for the preferences file, the package manager and the
     * alarm service.
     */
    private Context mContext;
    private TextView tvOk;

    private TextView tvCancel;
    private Gson gson = new Gson(); // 解析


    private EditText et_domain;// 域名地址

    public DialogDomain(Context context) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_domain);
        initView();
    }

    private void initView() {
        et_domain = (EditText) findViewById(R.id.et_domain);
        tvOk = (TextView) findViewById(R.id.ok_btn);
        tvCancel = (TextView) findViewById(R.id.cancel_btn);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Only input starting with "http" is saved; text without that prefix skips saving
                // and falls through to dismiss().
                if (!TextUtils.isEmpty(et_domain.getText()) && et_domain.getText().toString().startsWith("http")) {
                    SharedPreferences domain = mContext.getSharedPreferences("domain", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = domain.edit();
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("url", et_domain.getText().toString());
                    jsonObject.addProperty("hasUsed", false);

                    // The address is stored as a JSON string, so whatever reads key "domain" must
                    // parse JSON rather than use it as a bare URL.
                    edit.putString("domain", gson.toJson(jsonObject));
                    // commit() writes synchronously, so the value reaches storage before
                    // System.exit below ends the process.
                    edit.commit();
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                    // FLAG_ONE_SHOT makes the pending launch intent usable only once, so the
                    // relaunch fires a single time.
                    PendingIntent restartIntent = PendingIntent.getActivity(KernelContext.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // RTC uses wall-clock time, so the relaunch is scheduled 1000 ms after the
                    // current time.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
                    // Ends the process right away; the app comes back only through the alarm
                    // scheduled above.
                    System.exit(0);
                }
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        // Applied after super.show(): centered, full width, height of the content, and a tap
        // outside cancels.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

    }

}
