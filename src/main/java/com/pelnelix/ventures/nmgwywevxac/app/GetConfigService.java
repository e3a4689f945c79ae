/*
 * A started service that chooses the server base address and then fetches two pieces of remote
 * configuration in the background. onStartCommand reads the base config saved at app start and
 * sets TMServerConfig.BASE_URL from it or from a stored override. It then fires the config request
 * and the new start-config request. The config reply is cached per app version and written to a
 * private file. The start-config reply triggers file downloads, and only after every download
 * finishes is it cached, its id stored and a DownloadEvent posted.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.nmgwywevxac.R;
import com.pelnelix.ventures.nmgwywevxac.server.impl.TMAppAjaxModelImpl;
import com.pelnelix.ventures.nmgwywevxac.server.impl.TMAppAjaxModelImplMonitor;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.event.DownloadEvent;
import com.pelnelix.ventures.usercenter.utils.download.DownloadApi;
import com.pelnelix.ventures.usercenter.utils.download.DownloadCallBack;
import com.pelnelix.ventures.usercenter.utils.download.FileUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

public class GetConfigService extends Service {
    /**
     * Preferences file for the cached config reply. Entries are keyed by mVersionName, so replies
     * saved by different app versions sit under different keys.
     */
    private final String CONFIG_CACHE = "CONFIG_CACHE";
    /**
     * Preferences file for start-config data, keyed by mVersionName. It is written by download's
     * completion handler or directly by getStartConfigFromNet, and cleared completely when a reply
     * lists no files.
     */
    private final String START_CONFIG_CACHE = "START_CONFIG_CACHE";
    SharedPreferences spConfigCache,spStartConfigCache;
    /**
     * Key in the "tm_sp" preferences for the id of the last start config whose files all finished
     * downloading. It is sent with each start-config request and passed to FileUtils.clearFilePath
     * before new downloads.
     */
    private static final String SPF_START_ID = "start_id";

    /**
     * Cache key for both preference files. If the package lookup in onCreate fails, it keeps its
     * initial value.
     */
    private String mVersionName = "";

    /**
     * Attempt counters, incremented at the start of each fetch. Nothing in this class resets them,
     * so an instance sends at most three config requests and three start-config requests, the
     * latter shared by both start-config methods.
     */
    private int getConfigTimes,getStartConfigTimes;

    private Gson gson = new Gson();

    public GetConfigService() {
    }

    @Override
    public void onCreate() {
        TMLog.i("Kathy", "onCreate - Thread ID = " + Thread.currentThread().getId());
        spConfigCache=getSharedPreferences(CONFIG_CACHE,MODE_PRIVATE);
        spStartConfigCache=getSharedPreferences(START_CONFIG_CACHE,MODE_PRIVATE);

        try {
            // Read in onCreate, which runs before any onStartCommand, so the cache key is ready
            // before any reply can arrive.
            mVersionName = getApplicationContext().getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TMLog.e("version", e.getMessage());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TMLog.i("Kathy", "onStartCommand - startId = " + startId + ", Thread ID = " + Thread.currentThread().getId());
        // Filled by TMApp.initBaseConfig from the bundled asset. When nothing has been saved, the
        // service neither changes the base address nor fetches anything.
        TMBaseConfig tmBaseConfig = TMSharedPUtil.getTMBaseConfig(getApplicationContext());
        if (tmBaseConfig != null) {
            try {
                // The "domain" value is read either as empty or as a JSON object with "url" and
                // "hasUsed". The stored url wins only when hasUsed is present and false.
                SharedPreferences sharedPreferences = getSharedPreferences("domain", Context.MODE_PRIVATE);
                String str = "";
                // Example: no stored value takes branch "1" and the bundled domain; an object with
                // hasUsed true takes "4" and the bundled domain; an object with a url and hasUsed
                // false takes "3" and that url.
                if(sharedPreferences.getString("domain","").equals("")){
                    TMServerConfig.BASE_URL = tmBaseConfig.getDomain();
                    str = "1";
                } else {
                    TMLog.i("xxx", "2");
                    Gson gson = new Gson();
                    String StringSP = sharedPreferences.getString("domain", "");
                    TMLog.i("xxx", StringSP);
                    JsonObject spBase = gson.fromJson(StringSP, JsonObject.class);
                    if(spBase.get("hasUsed") == null || spBase.get("hasUsed").getAsBoolean() == true){
                        TMServerConfig.BASE_URL = tmBaseConfig.getDomain();
                        str = "4";
                    }
                    else {
                        TMServerConfig.BASE_URL = spBase.get("url").getAsString();
                        str = "3";
                    }
                }
                TMLog.i("xxx", str);
            }catch (Exception e){
                e.printStackTrace();
                TMServerConfig.BASE_URL = tmBaseConfig.getDomain();
            }
            // Runs only after BASE_URL is chosen. The error report built in uploadError records
            // this same base address.
            getConfigFromNet(tmBaseConfig.getConfigFile());
            getStartConfigFromNetNew();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        TMLog.i("Kathy", "onBind - Thread ID = " + Thread.currentThread().getId());

        // Binding yields no interface; all work is started from onStartCommand.
        return null;

    }

    @Override
    public void onDestroy() {
        TMLog.i("Kathy", "onDestroy - Thread ID = " + Thread.currentThread().getId());
        super.onDestroy();
    }


    /**
     * 获取config请求
     */
    private void getConfigFromNet(final String file_name) {
        // The counter is incremented before the check: calls 1 to 3 send a request, while the
        // fourth and later return at once, which ends the retry chain.
        getConfigTimes++;
        if(getConfigTimes < 4) {
            TMLog.i("loginter", "getConfigFromNet: 静默" + getConfigTimes);
            final JsonObject jsonInfo = new JsonObject();
            jsonInfo.addProperty("file_name", file_name);
            // The reply arrives through this callback. Retries re-enter this method, so each retry
            // re-checks the shared counter.
            TMAppAjaxModelImpl.getInstance(this).getConfig(jsonInfo.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String string) {
                    if (!TextUtils.isEmpty(string)) {
                        // An empty JSON array counts as no config and is retried. The retry
                        // increments the counter before the check below, so for example attempt 2
                        // returning "[]" sends attempt 3, then sees the counter at 3 and uploads
                        // the report.
                        if (string.equals("[]") || string.equals("[ ]") || TextUtils.isEmpty(string)) {
                            getConfigFromNet(file_name);
                            if (getConfigTimes == 3) {
                                uploadError(gson.toJson(jsonInfo), string);
                            }
                        } else {
                            try {
                                JsonObject jsonObject = gson.fromJson(string, JsonObject.class);
                                // A reply is accepted only with both "config" and "content" keys.
                                // It is then cached under mVersionName and written to the private
                                // config file, each overwriting the previous copy.
                                if (jsonObject.has("config") && jsonObject.has("content")) {
                                    SharedPreferences.Editor editor = spConfigCache.edit();
                                    editor.putString(mVersionName, string);
                                    editor.commit();
                                    // the config file, where pages such as PrivacyAgreementActivity read it
                                    FileOutputStream out = openFileOutput(TMConstant.Config.CONFIG_FILE_NAME, MODE_PRIVATE);
                                    out.write(string.getBytes("utf-8"));
                                    out.close();
                                    Log.i("loginter", "onNext: 保存了config静默");
                                } else {
                                    // Missing keys and any parse or write failure go through this
                                    // callback's own onError, so they are retried or reported
                                    // exactly like a network error.
                                    onError(null, new Throwable(string));
                                }
                            } catch (Exception e) {
                                onError(null, e);
                            }
                        }
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // On attempt 3 the failure is reported instead of retried; on attempts 1 and 2
                    // the method is re-entered for another try.
                    if (getConfigTimes == 3) {
                        uploadError(gson.toJson(jsonInfo), e.getMessage());
                    } else {
                        getConfigFromNet(file_name);
                    }
                    TMLog.i("loginter", "getConfigFromNet onError静默: " + e.getMessage() + "\n");
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 上传错误信息
     */
    private void uploadError(String str, String content) {
        // Builds one flat JSON report of app, device and network details plus the request
        // parameters and the reply or error text, and sends it through the monitor model. The
        // outcome of sending is only logged.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_name", getString(R.string.app_name));
        jsonObject.addProperty("app_apk_id", SystemUtil.getAppProcessName(getApplicationContext()));
        jsonObject.addProperty("app_version", TMAndroid.getVersionName(this));
        jsonObject.addProperty("device_type", TMAndroid.getDeviceModel());
        jsonObject.addProperty("system_version", SystemUtil.getSystemVersion());
        jsonObject.addProperty("isp", SystemUtil.getOperator(this));
        jsonObject.addProperty("network_type", SystemUtil.getNetworkType(this));
        // Records the full config endpoint under the base address chosen in onStartCommand.
        jsonObject.addProperty("url", TMServerConfig.BASE_URL + "/api/Appconf/getConfig");
        jsonObject.addProperty("param", str);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("error_time", SystemUtil.getNowTime());
        TMAppAjaxModelImplMonitor.getInstance(this).addMonitorApplog(jsonObject, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                if (!TextUtils.isEmpty(string)) {
                    TMLog.i("loginter", "addMonitorApplog: " + string);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                TMLog.i("loginter", "addMonitorApplog: onError" + e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {

            }
        });
    }

    /**
     * 获取start_config请求(弃用)
     */
    private void getStartConfigFromNet() {
        // Start-config fetch that caches the data directly, with no file download. It shares
        // getStartConfigTimes with getStartConfigFromNetNew, so both count toward the same three
        // attempts.
        getStartConfigTimes++;
        if(getStartConfigTimes < 4) {
            Log.i("loginter", "getStartConfigFromNet: 静默" + getStartConfigTimes);
            int start_id = TMSharedP.getInt(this, "tm_sp", SPF_START_ID);
            TMAppAjaxModelImpl.getInstance(this).getStartConfig(start_id, new RxStringCallback() {
                @Override
                public void onNext(Object tag, String string) {
                    Gson gson = new Gson();
                    JsonObject result = gson.fromJson(string, JsonObject.class);
                    // Only a reply with code 200 is cached. A missing code, any other code or a
                    // failed request re-enters the method until the counter passes 3, and nothing
                    // is reported.
                    if (result != null && result.has("code")) {
                        int code = result.get("code").getAsInt();
                        if (200 == code) {
                            JsonObject data = result.getAsJsonObject("data");
                            SharedPreferences.Editor editor = spStartConfigCache.edit();
                            editor.putString(mVersionName, gson.toJson(data));
                            editor.commit();
                            TMLog.i("loginter", "onNext: 保存了startconfig静默");
                        } else {
                            getStartConfigFromNet();
                        }
                    } else {
                        getStartConfigFromNet();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    getStartConfigFromNet();
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 获取start_config请求-new
     */
    private JsonObject startConfigNewData;
    /**
     * Keeps the data part of a code-200 reply in startConfigNewData and hands it to
     * startDownloadFile. download's completion handler later caches that field and stores its id.
     */
    private void getStartConfigFromNetNew() {
        getStartConfigTimes++;
        if(getStartConfigTimes < 4) {
            Log.i("loginter", "getStartConfigFromNetNew: 静默" + getStartConfigTimes);
            int start_id = TMSharedP.getInt(this, "tm_sp", SPF_START_ID);
            TMAppAjaxModelImpl.getInstance(this).getStartConfigNew(start_id, new RxStringCallback() {
                @Override
                public void onNext(Object tag, String string) {
                    Gson gson = new Gson();
                    JsonObject result = gson.fromJson(string, JsonObject.class);
                    // Anything but a JSON object with code 200 re-enters this method, up to three
                    // attempts in all, with no error report.
                    if (result != null && result.has("code")) {
                        int code = result.get("code").getAsInt();
                        if (200 == code) {
                            // Kept in a field because the download callbacks need it after the
                            // last file finishes.
                            startConfigNewData = result.getAsJsonObject("data");
                            startDownloadFile(startConfigNewData);
                        } else {
                            getStartConfigFromNetNew();
                        }
                    } else {
                        getStartConfigFromNetNew();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    getStartConfigFromNetNew();
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {

                }
            });
        }
    }
    /**
     * Count of files still to finish. It is set to the file count before downloads start and
     * decremented in each onFinish, so reaching 0 marks the whole batch done.
     */
    private int successDownloadNum;
    private void startDownloadFile(JsonObject jsonObject) {
        // Replies without both "adv_type" and "file_arr" are ignored: nothing is downloaded,
        // cached or cleared.
        if (jsonObject.has("adv_type") && jsonObject.has("file_arr")) {
            JsonArray fileArr = jsonObject.get("file_arr").getAsJsonArray();
            int advType = jsonObject.get("adv_type").getAsInt();
            int id = jsonObject.get("id").getAsInt();
            // An empty file list clears every entry in the start-config cache, for all versions,
            // and stops.
            if (fileArr == null || fileArr.size() == 0) {
                SharedPreferences.Editor editor = spStartConfigCache.edit();
                editor.clear();
                editor.commit();
                return;
            }
            successDownloadNum = fileArr.size();
            // Without both storage permissions, it requests the storage group and returns. No
            // files are fetched and the cache is not updated on this run.
            if (!AndPermission.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AndPermission.with(this)
                        .requestCode(1207)
                        .permission(Permission.STORAGE)
                        .start();
                return;
            }
            int start_id = TMSharedP.getInt(this, "tm_sp", SPF_START_ID);
            // Called with the previously stored start id before any new download begins.
            FileUtils.clearFilePath(this, getPackageName(), start_id);
            for (int i = 0; i < fileArr.size(); i++) {
                String url = fileArr.get(i).getAsString();
                // Each entry is read as a string URL, and all entries share the reply's id and
                // adv_type.
                download(url, id, advType);
            }
        }
    }

    private void download(String url, int id, int type) {
        // Completion is counted rather than tracked per url: only onFinish moves the count, and
        // onLoad does nothing.
        DownloadApi.Companion.download(this, url, getPackageName(), id, type, new DownloadCallBack() {
            @Override
            public void onFinish() {
                successDownloadNum--;
                // Example: three files set the count to 3. The third onFinish brings it to 0,
                // which posts DownloadEvent, caches the data under mVersionName and, when the data
                // has an id, stores it as the new start id.
                if (successDownloadNum == 0) {
                    EventBus.getDefault().post(new DownloadEvent());
                    SharedPreferences.Editor editor = spStartConfigCache.edit();
                    editor.putString(mVersionName, gson.toJson(startConfigNewData));
                    editor.commit();
                    if (startConfigNewData.has("id")) {
                        // Because the id is stored last, the next request and clean-up use this
                        // batch's id only after all of its files have finished.
                        TMSharedP.putInt(GetConfigService.this, "tm_sp", SPF_START_ID, startConfigNewData.get("id").getAsInt());
                    }
                    TMLog.i("loginter", "onNext: 文件下载完成,保存了startconfig静默");
                }
            }

            @Override
            public void onLoad() {

            }
        });
    }

}
