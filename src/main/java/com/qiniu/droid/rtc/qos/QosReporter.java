/*
 * Collects QoS items in two recorders and turns them into JSON payloads in `pendingReports`. That
 * list is mirrored to a private file with one JSON object per line and uploaded by HTTP POST on a
 * background thread. `start2` must succeed first: every entry point returns early until a context
 * is stored and the static `enabled` flag is true. Each added item goes through `maybeFlush`,
 * which composes and caches payloads once `batchSize` items are buffered and calls `flush` once
 * `reportCount` reaches `uploadInterval`. An upload stops at the first failed post; reports that
 * were sent are removed and the rest are written back, and on the next `start2` they are read from
 * the file again. The `lock` object guards `pendingReports` during composing, snapshotting and
 * persisting.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.HttpConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

class QosReporter {
    /**
     * Static, so it is shared by every reporter instance; when false, `isRunning` turns every
     * public entry point into a no-op.
     */
    private static boolean enabled = true;
    private final Object lock = new Object();
    private final String cacheFileName;
    private final String baseUrl;
    private final String eventPath;
    private final String taskPath;
    private final int batchSize;
    private final String tag;
    private final int uploadInterval;
    private CopyOnWriteArrayList<JSONObject> pendingReports;
    /**
     * Set and cleared by the upload thread; `flush` returns early while it is true, so only one
     * upload runs at a time.
     */
    private volatile boolean uploading = false;
    private EventRecorder eventCache;
    private TaskRecorder statsCollector;
    private FeatureRecorder taskCache;
    private Context appContext;
    /**
     * Running total of items counted by `persistPending`, compared against `uploadInterval` in
     * `maybeFlush`.
     */
    private volatile int reportCount;
    private String sdkId;

    QosReporter(String tag,
                String baseUrl,
                String eventPath,
                String taskPath,
                String cacheFileName,
                int batchSize,
                int uploadInterval){
        this.tag = tag;
        this.baseUrl = baseUrl;
        this.eventPath = eventPath;
        this.taskPath = taskPath;
        this.cacheFileName = cacheFileName;
        this.batchSize = batchSize;
        this.uploadInterval = uploadInterval;
    }

    /**
     * The application context is stored before the `isRunning` check, so a non-null context makes
     * the reporter running unless `enabled` is false. `loadPending` then replaces the fresh list
     * with whatever the cache file holds.
     */
    boolean start2(Context context, String version) {
        if (context == null) {
            Logging.e(tag, "Error: context is null!");
            return false;
        }

        appContext = context.getApplicationContext();

        if (!isRunning()) {
            return false;
        }

        loadSdkId();

        eventCache = new EventRecorder(appContext, sdkId, version);

        statsCollector = new TaskRecorder();

        taskCache = new FeatureRecorder(appContext, sdkId, version);

        pendingReports = new CopyOnWriteArrayList<>();

        loadPending();

        return true;
    }

    void appendSessionInfo(String engineType, String userId, String appId) {
        if (!isRunning()) {
            return;
        }

        eventCache.setUserInfo(engineType, userId, appId);

        taskCache.setUserInfo(engineType, userId, appId);
    }

    void appendSessionId(String sessionId) {
        if (!isRunning()) {
            return;
        }
        eventCache.setSessionId(sessionId);

        statsCollector.setSessionId(sessionId);
    }

    synchronized void appendTask(String taskId) {
        if (!isRunning()) {
            return;
        }

        taskCache.recordFeature(taskId);

    }

    synchronized void clearTasks() {
        if (!isRunning()) {
            return;
        }
        taskCache.flush();
    }


    /**
     * Composes the current buffers first, then copies the list under `lock` so that the upload
     * thread works on a fixed snapshot while new payloads keep being added.
     */
    synchronized void flush() {
        if (!isRunning() || uploading) {
            return;
        }

        composeItems();

        synchronized (lock) {
            final List<JSONObject> reports = new ArrayList<>(pendingReports);
            if (reports.size() > 0) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            uploadReports(reports);
                        } catch (Exception e) {
                            Logging.e(tag, e.getMessage());
                        }
                    }
                }).start();
            }
        }
    }

    private boolean isRunning() {
        return enabled && (appContext != null);
    }

    synchronized void addEvent(EventItem evt) {
        if (!isRunning()) {
            return;
        }

        eventCache.addEvent(evt);

        maybeFlush();

    }

    synchronized void addStats(EventItem evt) {
        if (!isRunning()) {
            return;
        }

        statsCollector.addItem(evt);

        maybeFlush();
    }

    /**
     * The server gives the interval in seconds, so 5 becomes 5000 ms; `optInt` falls back to 10
     * when the value cannot be read as an int. The `contains` check avoids parsing responses that
     * cannot carry the key.
     */
    private void applySampleInterval(String response) {
        if (!TextUtils.isEmpty(response) && response.contains("sampleInterval")) {
            try {
                int interval = new JSONObject(response).optInt("sampleInterval", 10);
                statsCollector.setIntervalMs(interval * 1000);
            } catch (JSONException e) {
                Logging.e(tag, e.getMessage());
            }
        }
    }

    /**
     * Posting stops at the first failure, so later reports stay pending in order; with three
     * reports where the second post fails, only the first is removed.
     */
    private void uploadReports(List<JSONObject> reports) {

        uploading = true;
        Logging.v(tag, "qos session size = " + reports.size());

        List<JSONObject> uploaded = new ArrayList<>();

        for (JSONObject report : reports) {
            if (report == null || report.length() == 0) {
                continue;
            }

            QosReportType type = reportType(report);

            // Payloads whose `base` has `qos_version` go to the event path; all others go to the
            // task path.
            String path = type == QosReportType.EVENT ? eventPath : taskPath;

            final String url = baseUrl + path;
            final String data = report.toString();

            boolean isOk = postReport(url, data);
            Logging.v(tag, "uploadReport isOk = " + isOk + " post: " + data);
            if (!isOk) {
                break;
            }

            uploaded.add(report);
        }
        persistPending(uploaded);

        uploading = false;
    }

    /**
     * Any non-null response counts as success, and every response may also change the stats
     * sampling interval.
     */
    private boolean postReport(String url, String data) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            Logging.e(tag, "something is null!");
            return false;
        }

        HttpConnection connection = new HttpConnection("POST", url, data);
        connection.setContentType("application/x-gzip");
        String response = connection.sendRequest(true);
        applySampleInterval(response);
        return response != null;
    }

    /**
     * Rewrites the whole cache file with the remaining reports. Every call adds the `items` length
     * of every remaining report to `reportCount`, so a report that stays pending is counted again
     * each time; two pending reports of 10 items each add 20.
     */
    private void persistPending(List<JSONObject> uploaded) {
        StringBuilder builder = new StringBuilder();
        synchronized (lock) {
            if (uploaded != null) {
                pendingReports.removeAll(uploaded);
            }
            for (int j = 0; j < pendingReports.size(); j++) {
                builder.append(pendingReports.get(j).toString());
                builder.append("\n");

                //add the log counts.
                try {
                    int logCount = pendingReports.get(j).getJSONArray("items").length();
                    reportCount += logCount;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (builder.length() > 0) {
            Logging.v(tag, "write: " + builder.toString());
            writeCache(builder.toString());
        } else {
            // An empty list deletes the file, so a restart recovers nothing.
            deleteCacheFile();
        }
    }

    /**
     * A report without a `base` object, or whose base lacks `qos_version`, is treated as `TASK`.
     */
    private QosReportType reportType(JSONObject report) {
        JSONObject baseInfo = report.optJSONObject("base");
        if ((baseInfo == null) || !baseInfo.has("qos_version")) {
            return QosReportType.TASK;
        }
        return  QosReportType.EVENT;
    }

    private synchronized void loadPending() {
        pendingReports = readCache();
    }

    private synchronized void deleteCacheFile() {
        if (cacheExists()) {
            File file = new File(appContext.getFilesDir().getPath() + "/" + cacheFileName);
            file.delete();
        }
    }

    /**
     * Each line must be a complete JSON object; on the first bad line or read error, reading stops
     * and the lines already parsed are kept.
     */
    private synchronized CopyOnWriteArrayList<JSONObject> readCache() {
        CopyOnWriteArrayList<JSONObject> reports = new CopyOnWriteArrayList<>();

        File file = new File(appContext.getFilesDir().getPath() + "/" + cacheFileName);

        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    reports.add(new JSONObject(line));
                }
                reader.close();
            } catch (IOException | JSONException e) {
                Logging.e(tag, "Error on reading json file");
            }
        }
        Logging.d(tag, "recover data: " + reports.size());
        return reports;
    }

    /**
     * `MODE_PRIVATE` replaces the file's previous contents, which is why the complete pending list
     * is always written.
     */
    private synchronized void writeCache(String content) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(appContext.openFileOutput(cacheFileName, Context.MODE_PRIVATE));
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            Logging.e(tag, "Error on saving json data");
        }
    }

    /**
     * A payload is queued only when it has at least one key, and its recorder is reset right away
     * so the same items are never composed twice.
     */
    private void composeItems() {
        synchronized (lock) {
            JSONObject eventReport = eventCache.buildPayload();

            if (eventReport != null) {
                int eventToFlush = eventReport.length();
                if (eventToFlush > 0) {
                    pendingReports.add(eventReport);
                    eventCache.reset();
                }
            }

            JSONObject statsReport = statsCollector.buildSession();
            if (statsReport != null) {
                int itemsToFlush = statsReport.length();
                if (itemsToFlush > 0) {
                    pendingReports.add(statsReport);
                    statsCollector.reset();
                }
            }

            Logging.v(tag, "composeItemData: " + pendingReports);
        }
    }

    /**
     * With `batchSize` 10, the tenth buffered event or stats item composes the buffers and
     * persists them. `reportCount` is reset after `flush` even when `flush` returned early because
     * an upload was running.
     */
    private void maybeFlush() {
        int currentCount = eventCache.getItemCount() + statsCollector.itemCount();
        if (currentCount >= batchSize) {
            composeItems();
            persistPending(null);
        }

        if (reportCount >= uploadInterval) {
            flush();
            reportCount = 0;
        }
    }

    private boolean cacheExists() {
        File file = new File(appContext.getFilesDir().getPath() + "/" + cacheFileName);
        return file.exists();
    }

    /**
     * Reuses the id stored under `SDK_ID` in the `rtc_qos` preferences; a new id is generated and
     * saved only when none exists, so it stays the same across launches.
     */
    private void loadSdkId() {
        if (!TextUtils.isEmpty(sdkId)) {
            return;
        }

        SharedPreferences prefs = appContext.getSharedPreferences("rtc_qos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String id = prefs.getString("SDK_ID", null);
        if (id == null) {
            id = DeviceUtils2.generateRandomId();
            editor.putString("SDK_ID", id);
            editor.apply();
        }

        sdkId = id;
    }
}
