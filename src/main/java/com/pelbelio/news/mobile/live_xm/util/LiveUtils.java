/*
 * Opens a live item in one of two screens, chosen by its showType: 1 goes to the native live room
 * and any other value goes to the web page activity. The variants differ only in the extras the
 * web screen receives.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.Intent;

import com.pelbelio.news.mobile.live_xm.LiveH5Activity;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;

public class LiveUtils {
    public static void startLive(Context context, LiveDetailsRes data) {
        // For the native room, the plateliveId field is passed as the theme id alongside the plate
        // id.
        if (data.showType == 1) {
            long liveId = data.getId();
            long plateId = data.plateId;
            long themeId = data.plateliveId;
            LiveRoomActivity.start(context, liveId, plateId, themeId);
        } else {
            Intent intent = new Intent(context, LiveH5Activity.class);
            intent.putExtra("h5_url", data.h5LiveUrl);
            context.startActivity(intent);
        }
    }

    /**
     * Same as startLive, but also passes the live id to the web screen under "live_id".
     */
    public static void startLiveAndId(Context context, LiveDetailsRes data) {
        if (data.showType == 1) {
            long liveId = data.getId();
            long plateId = data.plateId;
            long themeId = data.plateliveId;
            LiveRoomActivity.start(context, liveId, plateId, themeId);
        } else {
            Intent intent = new Intent(context, LiveH5Activity.class);
            intent.putExtra("h5_url", data.h5LiveUrl);
            intent.putExtra("live_id", data.getId());
            context.startActivity(intent);
        }
    }

    /**
     * Overload for Live2Details, whose web page address comes from its share URL rather than from
     * a separate live page field.
     */
    public static void startLiveAndId(Context context, Live2Details data) {
        if (data.showType == 1) {
            long liveId = data.getId();
            long plateId = data.plateId;
            long themeId = data.plateliveId;
            LiveRoomActivity.start(context, liveId, plateId, themeId);
        } else {
            Intent intent = new Intent(context, LiveH5Activity.class);
            intent.putExtra("h5_url", data.getShare_url());
            intent.putExtra("live_id", data.getId());
            context.startActivity(intent);
        }
    }
}
