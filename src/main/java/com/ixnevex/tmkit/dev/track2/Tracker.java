/*
 * Keeps recorded events in memory under one process-wide instance. init replaces that instance
 * with one that holds the app id and a device UUID stored in preferences, and keeps any user
 * already set. Before init, a placeholder instance with a null app id and null UUID still records
 * events. Each event is a four-string array in a synchronized list, and getEvents hands out a
 * copy.
 */
package com.ixnevex.tmkit.dev.track2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnevex.tmkit.dev.track2.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 埋点: 记录应用上报的事件 (类型, 模块, 条目 id, 附加信息)
 */
public class Tracker {

    /**
     * The placeholder means getInstance never returns null, even before init. The field is only
     * ever reassigned to a new Tracker.
     */
    private static Tracker sInstance = new Tracker(null, null);

    private final String mAppId;
    private final String mDeviceUUID;
    private UserInfo mUser;
    private final List<String[]> mEvents = Collections.synchronizedList(new ArrayList<String[]>());

    private Tracker(String appId, String deviceUUID) {
        mAppId = appId;
        mDeviceUUID = deviceUUID;
    }

    public static void init(Context context, String trackId) {
        SharedPreferences sp = context.getSharedPreferences("tm_track", Context.MODE_PRIVATE);
        // The UUID is created on the first init and read back on later launches, so it stays the
        // same until the app's data is cleared.
        String uuid = sp.getString("device_uuid", null);
        if (uuid == null) {
            uuid = TrackUtils.createUUID();
            sp.edit().putString("device_uuid", uuid).apply();
        }
        Tracker tracker = new Tracker(trackId, uuid);
        // Takes the user from the old instance, so a setUser call made before init is not lost.
        tracker.mUser = sInstance.mUser;
        sInstance = tracker;
    }

    public static Tracker getInstance() {
        return sInstance;
    }

    public void setUser(UserInfo user) {
        mUser = user;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    /**
     * 已记录的事件, 每条为 {类型, 模块, id, 附加信息}
     */
    public List<String[]> getEvents() {
        // Returns a snapshot, so callers can iterate it while record keeps adding from other
        // threads.
        return new ArrayList<>(mEvents);
    }

    /**
     * Package-private. Outside callers use the typed methods below, each of which fixes the type
     * string.
     */
    void record(String type, String module, String id, String extra) {
        mEvents.add(new String[]{type, module, id, extra});
    }

    public void collect(String module, String id, String extra) {
        record("collect", module, id, extra);
    }

    public void disCollect(String module, String id, String extra) {
        record("disCollect", module, id, extra);
    }

    public void showItem(String module, String id, String extra) {
        record("showItem", module, id, extra);
    }

    public void showDetail(String module, String id, String extra) {
        record("showDetail", module, id, extra);
    }

    public void disDetail(String module, String id, String extra) {
        record("disDetail", module, id, extra);
    }

    public void addComment(String module, String id, String extra) {
        record("addComment", module, id, extra);
    }

    public void like(String module, String id, String extra) {
        record("like", module, id, extra);
    }

    public void disLike(String module, String id, String extra) {
        record("disLike", module, id, extra);
    }

    public void share(String module, String id, String platform, String extra) {
        record("share", module, id, platform);
    }
}
