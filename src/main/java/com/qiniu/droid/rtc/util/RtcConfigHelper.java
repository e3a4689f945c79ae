/*
 * Keeps device-specific audio and video settings in a process-wide singleton. init2 loads cached
 * values from private preferences and, until a fetch has succeeded, starts a background fetch. The
 * fetch sends this device's details to a config server, parses the JSON reply into the fields, and
 * writes them back along with a done flag. The query methods combine the fetched values with
 * hard-coded model lists, and the fetching flag and last success time limit how often a fetch
 * starts.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qiniu.droid.rtc.net.ServerUrls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class RtcConfigHelper {
    private static String logTag = "RTCConfigHelper";
    private static String preferencesName = "com.qiniu.droid.rtc.config";
    private static String audioSampleRateKey = "audioSampleRate";
    private static String resolutionAlignmentKey = "resolutionAlignmentForMediaCodec";
    private static String softAecKey = "webrtcSoftAec";
    private static String preKeyFetchDoneKey = "preKeyFetchConfigDoneWhenInit";

    private static RtcConfigHelper instance;

    /**
     * Entries are matched exactly against Build.MODEL or the override; isAecModel also returns
     * true when the fetched sample rate is 16000.
     */
    public static final List<String> aecModels = Arrays.asList("MI 8", "MI 5s", "MI 5s Plus", "Nexus 6P", "OE106",
            "OPPO R9s", "vivo X7", "BAH-W09", "oi118 V18 Pro", "vivo X9s Plus", "MI 5X", "LLD-AL00", "PCRM00",
            "S3", "MI CC 9 Meitu Edition", "OPPO R9s Plus", "HWI-AL00", "vivo X21i A", "vivo x9puls",
            "SM-G9750", "SHT-W09", "MI NOTE PRO", "vivo X20A", "BND-AL10", "V1913A", "MI PAD 4 PLUS",
            "MI PAD 4", "vivo X7Plus", "ANE-AL00", "vivoY7s", "LYA-AL00", "V1818CA", "Mi Note 3",
            "LLD-AL10", "V1901A", "vivo X6S A");

    // Models that always use software AEC
    public static final List<String> aecDisabledModels = Arrays.asList("V1913A", "ANE-AL00");

    public static final Map<String, Integer> sampleRateByModel = new HashMap<String, Integer>() {
        {
            put("SCH-I959", 16);
            put("DUK-AL20", 32);
            put("STF-AL00", 32);
        }
    };

    private Context appContext;
    private SharedPreferences prefs;
    private int audioSampleRate;
    private int resolutionAlignment;
    private boolean softAecEnabled;
    private String modelOverride;
    /**
     * Set only after a reply parses, so failed requests do not delay the next attempt.
     */
    private long lastFetchTime;
    private boolean fetching = false;

    private boolean initialized = false;

    public static synchronized RtcConfigHelper getInstance() {
        if (instance == null) {
            instance = new RtcConfigHelper();
        }
        return instance;
    }

    /**
     * Only the first call has any effect, and later calls are ignored even with a different
     * context. Keeping the application context means the singleton does not hold on to an
     * activity.
     */
    public void init2(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;
        Logging.d(logTag, "init()");
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        loadSettings();

        // Once a fetch has saved, the done flag stays true and later inits use the cached values;
        // fetchRtcConfigIfNeeded can still start a fetch directly.
        if (!isPreKeyFetchConfigDone()) {
            fetchRtcConfigIfNeeded();
        }
    }

    private void loadSettings() {
        // The defaults -1, -1 and false mean nothing has been saved yet.
        audioSampleRate = prefs.getInt(audioSampleRateKey, -1);
        resolutionAlignment = prefs.getInt(resolutionAlignmentKey, -1);
        softAecEnabled = prefs.getBoolean(softAecKey, false);
    }

    private boolean isPreKeyFetchConfigDone() {
        return prefs.getBoolean(preKeyFetchDoneKey, false);
    }

    private void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(audioSampleRateKey, audioSampleRate);
        editor.putInt(resolutionAlignmentKey, resolutionAlignment);
        editor.putBoolean(softAecKey, softAecEnabled);
        // Written only after a successful parse, so the flag marks that at least one reply was
        // stored.
        editor.putBoolean(preKeyFetchDoneKey, true);
        editor.apply();
    }

    public void fetchRtcConfigIfNeeded() {
        if (fetching) {
            return;
        }
        // fetch max once per 5 seconds
        if (lastFetchTime != 0 && System.currentTimeMillis() - lastFetchTime <= 5 * 1000) {
            return;
        }
        new Thread(new ConfigFetchTask()).start();
    }

    public boolean isAecModel() {
        return aecModels.contains(getModel()) || is16kHzSampleRate();
    }

    public boolean is16kHzSampleRate() {
        return audioSampleRate == 16000;
    }

    public boolean isSoftAecEnabled() {
        return aecDisabledModels.contains(getModel()) || softAecEnabled;
    }

    /**
     * Returns 32 when the manufacturer check matches and 16 otherwise; the stored
     * resolutionAlignment value is not consulted here.
     */
    public int getResolutionAlignment() {
        int alignment = 16;
        if (DeviceUtils2.isHuawei()) {
            alignment = 32;
            Logging.i(logTag, "Resolution Alignment : " + alignment);
        }
        return alignment;
    }

    private void setFetching(boolean value) {
        fetching = value;
    }

    private String getModel() {
        return TextUtils.isEmpty(modelOverride) ? Build.MODEL : modelOverride;
    }

    // no retry
    private void requestRtcConfig() {
        Logging.d(logTag, "fetchRtcConfigToken()");
        // Does nothing until init2 has stored a context.
        if (appContext == null) {
            return;
        }

        String apiHost = ServerUrls.getConfigServer(appContext);
        String url = Uri.parse(apiHost + "/v3/config/android")
                .buildUpon()
                .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("brand", Build.BRAND)
                .appendQueryParameter("model", getModel())
                .appendQueryParameter("sdkVersion", "3.0.0")
                .appendQueryParameter("packageName", DeviceUtils2.getPackageName(appContext))
                .build()
                .toString();
        if (!TextUtils.isEmpty(modelOverride)) {
            Logging.d(logTag, "fetchRtcConfigToken, " + url);
        }

        HttpConnection conn = new HttpConnection("GET", url, null);
        String response = conn.sendRequest(false);
        // On failure the previous values stay in place.
        if (response == null) {
            Logging.w(logTag, "fetchRtcConfigToken error, " + conn.getErrorMessage());
            return;
        }
        Logging.d(logTag, "fetchRtcConfigToken success, " + response);

        try {
            JSONObject jsonResp = new JSONObject(response);
            // Missing keys fall back to -1, -1 and false and replace whatever was cached before.
            audioSampleRate = jsonResp.optInt("audioSampleRate", -1);
            resolutionAlignment = jsonResp.optInt("resolutionAlignmentForMediaCodec", -1);
            softAecEnabled = jsonResp.optBoolean("enableSoftAec", false);
            lastFetchTime = System.currentTimeMillis();
            saveSettings();
        } catch (JSONException e) {
            Logging.w(logTag, "fetchRtcConfigToken error, " + e.getMessage());
        }
    }

    /**
     * Runs on its own thread. The fetching flag is true only while requestRtcConfig runs, so
     * fetchRtcConfigIfNeeded skips starting a second fetch in that window.
     */
    private static class ConfigFetchTask implements Runnable {
        @Override
        public void run() {
            getInstance().setFetching(true);
            getInstance().requestRtcConfig();
            getInstance().setFetching(false);
        }
    }
}
