/*
 * Holds the app's runtime service settings: SaaS, object-storage and websocket addresses, a track
 * id, a live type and a user agent. The single instance is created by init, which stores the
 * application context and overlays the defaults with values from the JSON saved in shared
 * preferences. It then asks the server for fresh storage settings. That request finishes
 * asynchronously, so getters return the defaults or stored values until it succeeds; after that,
 * the endpoint, bucket, custom domain and user agent reflect the server reply.
 */
package com.pelnelix.ventures.devkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.schedulers.Schedulers;

/**
 * 启动页面必须先初始化{@link TmDevkit}
 * 创建单例后, 请求接口 {@link DevApi.ApiService#getLiveConfig()} 中获取的直播域名等信息
 */
public class TmDevkit {

    private static volatile TmDevkit sTmDevkit;
    /**
     * Application context kept so DevApi and other callers can reach it without an instance; it
     * stays null until init runs.
     */
    private static Context sContext;

    //直播类型， 配置是华为还是七牛
    public static final int LIVE_QINIU = 0;
    public static final int LIVE_HUAWEI = 1;

    /**
     * Keys read from the stored JSON in the constructor; each overrides the matching field below
     * only when present.
     */
    private static final String KEY_SASS_V2 = "fc_sass_v2";
    private static final String KEY_TRACK_ID = "fc_track_id";
    private static final String KEY_LIVE_TYPE = "fc_live_type";
    private static final String KEY_OSS_ENDPOINT = "fc_oss_endpoint";
    private static final String KEY_OSS_STS_SERVER_URL = "fc_oss_sts_url";
    private static final String KEY_OSS_BUCKET_NAME = "fc_oss_bucket_name";
    private static final String KEY_WS_HOST = "fc_ws_host";
    private static final String KEY_WS_HTTP = "fc_ws_http";

    private String mSassV2 = "http://saas.platform.example";
    private String mOssEndpoint = "http://oss-cn-beijing.aliyuncs.com";
    /**
     * Built from BASE_URL as it is when the instance is created, so a later BASE_URL change does
     * not update it.
     */
    private String mOssStsServerUrl = TMServerConfig.BASE_URL + "/fcpublic/aliyun/getAppToken";
    private String mOssBucketName = "your-oss-bucket-name";
    private String mOssCustomDomain;
    private String mWsHost = "ws://socket.platform.example:8081";
    private String mWsHttp = "http://socket.platform.example:8085";
    private String mTrackId;
    private int mLiveType;
    /**
     * Set to true only when a server reply carries config data, and never reset afterwards.
     */
    private boolean mGetConfigSucceed;
    private String mUserAgent;

    private TmDevkit(@NonNull Context context) {
        sContext = context.getApplicationContext();

        try {
            // A null or empty string makes Gson return null, so o.has throws and the catch keeps
            // all defaults; a failure partway through keeps the fields already assigned.
            String json = TMSharedPUtil.getTMBaseConfigString(context);
            JsonObject o = new Gson().fromJson(json, JsonObject.class);

            if (o.has(KEY_LIVE_TYPE)) {
                mLiveType = o.get(KEY_LIVE_TYPE).getAsInt();
            }
            mSassV2 = getString(o, KEY_SASS_V2, mSassV2);
            // Unlike the other fields, a missing key sets the track id to an empty string, but it
            // stays null if parsing fails before this line.
            mTrackId = getString(o, KEY_TRACK_ID, "");
            mOssEndpoint = getString(o, KEY_OSS_ENDPOINT, mOssEndpoint);
            mOssStsServerUrl = getString(o, KEY_OSS_STS_SERVER_URL, mOssStsServerUrl);
            mOssBucketName = getString(o, KEY_OSS_BUCKET_NAME, mOssBucketName);
            mWsHost = getString(o, KEY_WS_HOST, mWsHost);
            mWsHttp = getString(o, KEY_WS_HTTP, mWsHttp);

            // Copies the chosen SaaS address into TmOkClient; this is skipped when parsing throws
            // earlier.
            TmOkClient.SAAS_V2 = mSassV2;
        } catch (Exception ignore) {
        }
        // Runs after sContext is set so DevApi's SSL setup can use it; passing null means no
        // caller is told the result.
        getAppConfig(null);
    }

    /**
     * Returns the stored value only if the key holds a non-empty JSON string; a number, boolean,
     * JSON null or empty string falls back to def, so an empty fc_ws_host keeps the default
     * websocket host.
     */
    private String getString(JsonObject o, String key, String def) {
        if (o.has(key) && o.get(key).isJsonPrimitive()) {
            JsonPrimitive primitive = o.get(key).getAsJsonPrimitive();
            if (primitive.isString()) {
                String s = primitive.getAsString();
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
        }
        return def;
    }

    @NonNull
    public static TmDevkit init(@NonNull Context context) {
        // Double-checked locking on the volatile field creates the instance once; later calls
        // ignore their context argument and return the existing instance.
        if (sTmDevkit == null) {
            synchronized (TmDevkit.class) {
                if (sTmDevkit == null) {
                    sTmDevkit = new TmDevkit(context);
                }
            }
        }
        return sTmDevkit;
    }

    @NonNull
    public static TmDevkit getInstance() {
        if (sTmDevkit == null) {
            throw new IllegalStateException("No initialization!!!");
        }
        return sTmDevkit;
    }

    public static boolean isInit() {
        return sTmDevkit != null;
    }

    /**
     * 获取全局context
     */
    public Context getApplicationContext() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public boolean isGetConfigSucceed() {
        return mGetConfigSucceed;
    }

    public void getAppConfig(@Nullable final OnGetConfigListener listener) {
        // Both the subscription and the callbacks run on the io scheduler, so the fields below are
        // written and the listener is called off the main thread.
        DevApi.getService().getLiveConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(tResp -> {
                    AppConfig appConfig = null;
                    if (tResp != null && tResp.data.configJson != null) {
                        AppConfig.Config configJson = tResp.data.configJson;
                        mOssEndpoint = configJson.endpoint != null && configJson.endpoint.contains("http") ? configJson.endpoint : "http://" + configJson.endpoint;
                        mOssBucketName = configJson.bucket;
                        mOssCustomDomain = configJson.customDomain;
                        mGetConfigSucceed = true;
                        mUserAgent = configJson.userAgent;
                        appConfig = tResp.data;
                    }
                    // The listener receives the data on success, and null when the reply lacks
                    // config data or the request fails.
                    if (listener != null) {
                        listener.onGetConfig(appConfig);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onGetConfig(null);
                    }
                });
    }

    public String getTrackId() {
        return mTrackId;
    }

    public int getLiveType() {
        return mLiveType;
    }

    public String getSassV2() {
        // Falls back to the built-in SaaS address when the field is null, and stores that address
        // back into the field.
        if (mSassV2 == null) {
            mSassV2 = "http://saas.platform.example";
        }
        return mSassV2;
    }

    public String getOssEndpoint() {
        return mOssEndpoint;
    }

    public String getOssStsServerUrl() {
        return mOssStsServerUrl;
    }

    public String getOssBucketName() {
        return mOssBucketName;
    }

    public String getOssCustomDomain() {
        return mOssCustomDomain;
    }

    public String getWsHost() {
        return mWsHost;
    }

    public String getWsHttp() {
        return mWsHttp;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public interface OnGetConfigListener {
        void onGetConfig(AppConfig appConfig);
    }
}
