/*
 * Keeps a set of used feature names as keys mapped to 1, in a JSON object that also holds base and
 * user info, and saves that object to the private file qn_feature.log when flush is called. The
 * constructor first loads an existing file and may upload it on a background thread; a successful
 * upload deletes the file and resets the data. When there is no file, or it cannot be read, a
 * fresh object is started.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.HttpConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class FeatureRecorder {

    /**
     * Static, so one setting covers every instance. maybeUpload does nothing while it is false.
     */
    private static boolean uploadEnabled = false;

    private Context context;
    private String deviceId;
    private String qosVersion;
    private JSONObject featureData;
    private JSONObject userBaseInfo;
    private JSONObject baseInfo;
    /**
     * Volatile because the upload thread clears it and maybeUpload reads it on the caller's
     * thread.
     */
    private volatile boolean uploading = false;

    /**
     * Stays 0 when no file was loaded, and maybeUpload skips the upload in that case.
     */
    private long lastModified;  // 上次数据写入时间，每次初始化时加载

    public FeatureRecorder(Context context, String deviceId, String qosVersion) {
        this.context = context;
        this.deviceId = deviceId;
        this.qosVersion = qosVersion;
        // loadFeatures returns null on a read or parse error, and the null check below then starts
        // fresh data.
        if (fileExists()) {
            // load features and upload
            featureData = loadFeatures();
            maybeUpload();
        }

        // Covers both cases: no file, and a file that could not be loaded.
        if (featureData == null) {
            // create new
            resetData();
        }
    }

    /**
     * Only changes memory; flush must be called for the feature to reach the file.
     */
    public synchronized void recordFeature(String feature) {
        // 相同的 feature 只需要保存一次
        putJson(featureData, feature, 1);
    }

    /**
     * Rewrites the whole file with the current object each time; nothing is written while the
     * object is empty.
     */
    public synchronized void flush() {
        if (featureData != null && featureData.length() > 0) {
            writeToFile(featureData.toString());
            Logging.i("FeatureRecorder", "save feature: " + featureData.toString());
        }
    }

    /**
     * Same pattern as EventRecorder: one reused object, attached at once and re-attached by
     * resetData.
     */
    public synchronized void setUserInfo(final String userId, final String roomName,
                                         final String appId) {

        if (userBaseInfo == null) {
            userBaseInfo = new JSONObject();
        }

        putJson(userBaseInfo, "user_id", userId);
        putJson(userBaseInfo, "room_name", roomName);
        putJson(userBaseInfo, "app_id", appId);
        putJson(featureData, "user_base", userBaseInfo);
    }

    /**
     * Built at most once, from resetData, and then reused.
     */
    private void buildBaseInfo() {
        baseInfo = new JSONObject();
        putJson(baseInfo, "qos_version", qosVersion);
        putJson(baseInfo, "device_id", deviceId);
        putJson(baseInfo, "bundle_id", DeviceUtils2.getPackageName(context));
        putJson(baseInfo, "app_version", DeviceUtils2.getVersionName(context));
        putJson(baseInfo, "sdk_version", "3.0.0");
        putJson(baseInfo, "device_model", DeviceUtils2.getDeviceName());
        putJson(baseInfo, "os_platform", "Android");
        putJson(baseInfo, "os_version", DeviceUtils2.getSystemInfo());
    }

    /**
     * Uploads only when the flag is on, no upload is running, a file timestamp was loaded, and
     * DeviceUtils2.isTimeAfterToday(lastModified) is false. The flag is set before the thread
     * starts, so a second call cannot start another upload.
     */
    private synchronized void maybeUpload() {
        if (uploadEnabled && !uploading && lastModified != 0
                && !DeviceUtils2.isTimeAfterToday(lastModified)) {
            uploading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                    // Cleared whether or not the upload succeeded, so a later call can try again.
                    uploading = false;
                }
            }).start();
        }
    }

    /**
     * Posts the JSON text with a gzip content type. A non-null result from sendRequest counts as
     * success and leads to deleting the file and resetting the data. On a null result both the
     * file and the data are kept.
     */
    private void upload() {
        if (featureData == null || featureData.length() == 0) {
            return;
        }

        String payload = featureData.toString();
        HttpConnection connection = new HttpConnection("POST", "https://telemetry.example/v1/rtcfeature", payload);
        connection.setContentType("application/x-gzip");
        if (connection.sendRequest(true) != null) {
            deleteFile();
            resetData();
        }
    }

    /**
     * Replaces the feature set with a fresh object that holds only base and any known user_base,
     * dropping every recorded feature.
     */
    private void resetData() {
        featureData = new JSONObject();
        if (baseInfo == null) {
            buildBaseInfo();
        }
        putJson(featureData, "base", baseInfo);
        if (userBaseInfo != null) {
            putJson(featureData, "user_base", userBaseInfo);
        }
    }

    /**
     * Reads the whole file line by line and parses it. lastModified is taken before reading, so it
     * is set even if parsing then fails and null is returned.
     */
    private JSONObject loadFeatures() {
        JSONObject data = null;
        File file = new File(context.getFilesDir().getPath() + "/qn_feature.log");
        lastModified = file.lastModified();
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new FileReader(file));

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();

            data = new JSONObject(sb.toString());
            Logging.i("FeatureRecorder", "feature: " + data.toString());

        } catch (IOException | JSONException e) {
            Logging.e("FeatureRecorder", e.getMessage());
        }
        return data;
    }

    /**
     * MODE_PRIVATE replaces the old contents rather than appending to them.
     */
    private synchronized void writeToFile(String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput("qn_feature.log", Context.MODE_PRIVATE)
            );
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Logging.e("FeatureRecorder", "Error on saving json data");
        }
    }

    /**
     * The result of delete is not checked.
     */
    private synchronized void deleteFile() {
        if (fileExists()) {
            File file = new File(context.getFilesDir().getPath() + "/qn_feature.log");
            file.delete();
        }
    }

    private boolean fileExists() {
        File file = new File(context.getFilesDir().getPath() + "/qn_feature.log");
        return file.exists();
    }

    /**
     * Failures are logged and swallowed, as in EventRecorder.
     */
    private void putJson(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Logging.e("FeatureRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}
