/*
 * Shows an About screen with the app's version name and a set of rows, each opening another screen
 * or running an update check. Each row's clicks are throttled to one per second. Three rows open
 * PcMianzheshenminActivity with a different "type" extra, and the feedback row opens
 * PcFeedInfoActivity. The update row and its divider are made visible only when the launching
 * intent sets showAndroid to true. checkClientUpdate sends the URL-encoded version with the
 * platform string "Android" and parses the JSON reply. It either shows a toast or hands the
 * message, remarks and URL to showUpdate, whose dialog can open the download link and close this
 * screen.
 */
package com.pelnelix.ventures.usercenter.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * 关于活动类
 */
public class PcAboutActivity extends UCBaseActivity {

    /**
     * Read once in onCreate from the launching intent; it defaults to false when the extra is
     * missing.
     */
    boolean showAndroid;
    private RelativeLayout mianzhe;
    private RelativeLayout yijianfankui;
    private RelativeLayout banben_xinxi_update;
    private TextView line2tv;
    private RelativeLayout yinsi;
    private RelativeLayout aboutus;
    private TextView banben_xinxi_text;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAndroid= getIntent().getBooleanExtra("showAndroid",false);
        setContentView(R.layout.activity_pc_about);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("关于");

        yijianfankui = (RelativeLayout) findViewById(R.id.yijianfankui);
        mianzhe = (RelativeLayout) findViewById(R.id.mianzhe);
        yinsi = (RelativeLayout) findViewById(R.id.yinsi);
        banben_xinxi_update= (RelativeLayout) findViewById(R.id.banben_xinxi_update);
        line2tv=findViewById(R.id.line2_tv);
        aboutus=findViewById(R.id.aboutus);
        banben_xinxi_text=findViewById(R.id.banben_xinxi_text);

        banben_xinxi_text.setText(TMAndroid.getVersionName(this));
        // This only ever makes the update row and divider visible. When the flag is false they
        // keep whatever visibility the layout gives them.
        if (showAndroid){
            //可以显示Android检查版本
            banben_xinxi_update.setVisibility(View.VISIBLE);
            line2tv.setVisibility(View.VISIBLE);
        }
        // Each row uses throttleFirst so repeated taps within one second open a single screen or
        // send a single update request.
        RxView.clicks(banben_xinxi_update).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        checkClientUpdate();
                    }
                });

        RxView.clicks(mianzhe).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        // Each row passes its own type string, and PcMianzheshenminActivity picks
                        // its content from it.
                        goToPcMianzheshenminActivity("b");
                    }
                });
        RxView.clicks(yinsi).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        goToPcMianzheshenminActivity("1");
                    }
                });
        RxView.clicks(aboutus).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        goToPcMianzheshenminActivity("about");
                    }
                });
        RxView.clicks(yijianfankui).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        goToPcFeedInfoActivity();
                    }
                });
    }

    /**
     * Only the back header is handled here; every row is wired through RxView in onCreate instead.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 检查客户端新版本
     */
    private void checkClientUpdate() {
        TMUserAjaxModel userAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        String version = TMAndroid.getVersionName(this);
        // The version name is URL-encoded before it is sent. For example, "1.2.0 beta" becomes
        // "1.2.0+beta". If encoding throws, the raw version name is sent instead.
        try {
            version = URLEncoder.encode(version, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        userAjaxModel.checkUpdateClient(version, "Android", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                // A null reply or one without "code" returns with no toast at all, unlike the
                // non-200 case below.
                if (jsonObject == null) return;
                if (!jsonObject.has("code")) return;
                if (200 == jsonObject.get("code").getAsInt()) {
                    if (jsonObject.has("data")) {
                        // A "data" that is missing-valued or JSON null means there is no update,
                        // so "latest version" is shown.
                        if (jsonObject.get("data") == null || jsonObject.get("data").isJsonNull() || jsonObject.get("data").getAsJsonObject().isJsonNull()) {
                            Toast.makeText(PcAboutActivity.this, "已经是最新版本了~", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String msg = "";
                        if (jsonObject.has("msg")) {
                            if (!jsonObject.get("msg").isJsonNull()) {
                                msg = jsonObject.get("msg").getAsString();
                            }
                        }
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        String update_url = "";
                        // These fallback toasts do not return. Whether the dialog appears depends
                        // only on whether data has a "version" key; a missing URL or missing
                        // remarks then reach showUpdate as empty strings.
                        if (data.has("update_url") && !data.get("update_url").isJsonNull()) {
                            update_url = data.get("update_url").getAsString();
                        } else {
                            Toast.makeText(PcAboutActivity.this, "已经是最新版本了~", Toast.LENGTH_LONG).show();
                        }

                        String remarks = "";
                        if (data.has("remarks") && !data.get("remarks").isJsonNull()) {
                            remarks = data.get("remarks").getAsString();
                        } else {
                            Toast.makeText(PcAboutActivity.this, "已经是最新版本了~", Toast.LENGTH_LONG).show();
                        }

                        // Only the presence of "version" is checked; its value is never compared
                        // with the local version.
                        if (data.has("version")) {
                            showUpdate(msg, remarks, update_url);
                            return;
                        }
                        Toast.makeText(PcAboutActivity.this, "已经是最新版本了~", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when the code is not 200, or when it is 200 but the reply has no "data"
                // key.
                Toast.makeText(PcAboutActivity.this, "检查失败~", Toast.LENGTH_LONG).show();
            }

            // A cancelled or failed request gives no feedback to the user.
            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {
            }
        });
    }

    /**
     * 提示框 去更新
     */
    private void showUpdate(String msg, String remarks, final String update_url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        // An empty remarks string falls back to the generic "新版本更新" message.
        builder.setMessage(TextUtils.isEmpty(remarks) ? "新版本更新" : remarks);
        builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // startActivity throws if no installed app can handle the URL's ACTION_VIEW
                // intent. The catch keeps that from crashing, and the screen is closed either way.
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(update_url));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent); //启动浏览器
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog; the user stays on the About screen.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //跳转到说明界面，type 区分显示内容
    public  void goToPcMianzheshenminActivity(String type){
        Intent in= new Intent();
        in.putExtra("type", type);
        in.setClass(PcAboutActivity.this, PcMianzheshenminActivity.class);
        startActivity(in);
    }

    //跳转到意见反馈界面
    public  void goToPcFeedInfoActivity(){
        startActivity(new Intent(this, PcFeedInfoActivity.class));
    }


    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = (RelativeLayout) findViewById(R.id.base_header_rl);
    }
}
