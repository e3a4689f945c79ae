/*
 * Launchers that open each kind of media screen with its ids in intent extras: the video detail,
 * the audio player, the short and small video pager, the web live page and the native live room,
 * plus a call that closes the floating player window.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.Intent;

import com.pelbelio.news.mobile.live_xm.LiveH5Activity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;

public class StartVideoDetailUtil {
    //图文视频
    public static void startVideoActivity(Context context, int videoId) {
        Intent intent = new Intent(context, VideoPlayDetailActivity.class);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }
    //音频
    public static void startAudioActivity(Context context, int voiceId) {
        Intent intent = new Intent(context, AudioPlayActivity.class);
        // The audio id travels under the "theme_id" key.
        intent.putExtra("theme_id", voiceId);
        context.startActivity(intent);
    }
    //短视频
    public static void startDyActivity(Context context, int id, int type, int sign, int matrix_id, int page) {
        Intent intent = new Intent(context, VideoDyItemActivity.class);
        intent.putExtra("indexId", id);
        // Parameters and extra names don't match one to one: type goes under "cls" and sign goes
        // under "type".
        intent.putExtra("cls", type);
        intent.putExtra("type", sign);
        intent.putExtra("matrix_id", matrix_id);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }
    //小视频
    public static void startSmallVideo(Context context, int id, int adapterPosition) {
        Intent intent = new Intent(context, VideoDyItemActivity.class);
        intent.putExtra("indexId", id);
        // The adapter position tells the page of ten the item is on ("page"; "platId" is a plate id).
        intent.putExtra("page", adapterPosition / 10 + 1);
        context.startActivity(intent);
    }

    //H5直播
    public static void startLiveH5Activity(Context context, String liveHtmlUrl, int liveId) {
        Intent intent = new Intent(context, LiveH5Activity.class);
        intent.putExtra("h5_url", liveHtmlUrl);
        intent.putExtra("live_id", liveId);
        context.startActivity(intent);
    }
    //直播活动退出悬浮框
    public static void quitFloat() {
        FloatWindow.closeFloatWindow();
    }
    //直播加载页
    public static void startPortraitLiveActivity(Context context, int liveId) {
        Intent intent = new Intent(context, LiveH5Activity.class);
        // Unlike startLiveH5Activity, this passes only the live id and no page address.
        intent.putExtra("live_id", liveId);
        context.startActivity(intent);
    }
    //原生直播
    public static void startLivePortrait(Context context, int liveId) {
        // The int id is widened to long for the native room's two-argument start.
        LiveRoomActivity.start(context, (long) liveId);
    }
}
