/*
 * Builds share payloads for lives, H5 lives, TV programs and screenshots and hands them to the
 * share tool. Link shares fill in description, thumbnail, title and URL, and a configured share
 * logo takes precedence over the item's own picture where one is set. Completed live and H5 link
 * shares raise the forward counter through IncVideoUtils, and a saved screenshot share also
 * requests points for the user.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveH5Info;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

public class ShareUtil {

    public static void shareLive(final Context context, final LiveDetailsRes live) {
        // live.getStation() is dereferenced at once, so a live without a station throws before
        // anything is shared.
        String liveImg = live.getStation().getLogo();
        TMLinkShare linkShare = new TMLinkShare();

        //描述
        String description = live.getSummary();
        // The description falls back to the title when the summary is null or empty.
        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = live.getTitle();
        }
        linkShare.setDescription(description);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            linkShare.setThumb(config.shareLogo);
        } else {
            linkShare.setThumb(liveImg);
        }

        //标题
        linkShare.setTitle(live.getTitle());

        // Runs after the logo choice, so the first attachment's URL, when it is non-empty,
        // replaces even a configured share logo.
        if (live.getAttchments() != null && live.getAttchments().size() > 0) {
            Live.AttchmentsBean attchmentsBean = live.getAttchments().get(0);
            if (!TextUtils.isEmpty(attchmentsBean.getUrl())) {
                linkShare.setThumb(attchmentsBean.getUrl());
            }
        }

        //h5链接(直播间链接)
        linkShare.setUrl(live.shareUrl);

        TMShareUtil.getInstance(context).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                IncVideoUtils.incVideoScan(context, live.getId(), "forward_num");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    /**
     * Only the image path goes into the share; title and description are not set on the payload.
     */
    public static void sharePic(final Activity activity, String title, String description, String imagePath) {
        TMPictureShare pictureShare = new TMPictureShare();
        //本地图片分享
        pictureShare.setContent(imagePath);
        TMShareUtil.getInstance(activity).shareImagePath(pictureShare);
    }

    /**
     * Writes the screenshot bytes as a JPEG named VideoShot_<millis>.jpg under
     * Pictures/Screenshots on external storage, then shares it, shows a toast and requests points
     * for the current user.
     */
    public static void shareLivePic(Activity activity, byte[] bytes, LiveDetailsRes res, int id) {

        String title = "";
        String description = "";

        title = res.getTitle() + " ";
        description = res.getSummary();
        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = res.getTitle() + " ";
        }
        long timestamp = Calendar.getInstance().getTimeInMillis();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";

        try {
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                // mkdir creates only the last folder; if Pictures is missing as well, the
                // directory is not made and opening the file fails into the catch below.
                pathFile.mkdir();
            }

            String filePath = path + "/" + "VideoShot" + "_" + timestamp + "." + "jpg";
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes, 0, bytes.length);
            out.flush();
            out.close();
            if (file.exists()) {

                sharePic(activity, title, description, file.getAbsolutePath());
                // Posting the toast to the UI thread lets this method be called off the main
                // thread.
                activity.runOnUiThread(() -> {
                    ToastUtil.showToast("截屏成功请分享");
                });
                // Points are requested with the stored user's member id, the passed id, a fixed
                // module tag and 3. With no stored user this throws and the catch prints it, but
                // the share has already been started by then.
                Api.getInstance().service.addPoint(TMSharedPUtil.getTMUser(activity).getMember_id(), id, "videoa01", 3)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Log.i("Tag", "分享截图");
                        }, Throwable::printStackTrace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as shareLive, for web lives; the page address is passed in rather than read from
     * the info.
     */
    public static void shareH5Live(Context context, final LiveH5Info info, String url) {

        TMLinkShare linkShare = new TMLinkShare();

        String description = info.intro;
        String title = info.title;

        if (TextUtils.isEmpty(description) || "".equals(description)) {
            description = title;
        }
        linkShare.setDescription(description);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            linkShare.setThumb(config.shareLogo);
        } else {
            linkShare.setThumb(info.pic);
        }

        //标题
        linkShare.setTitle(title);

        //h5链接(直播间链接)
        linkShare.setUrl(url);

        TMShareUtil.getInstance(context).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "====分享成功===");
                // On completion it raises the forward counter and also reports the share with the
                // platform's name and a fixed category label.
                IncVideoUtils.incVideoScan(context, info.newsId, "forward_num");
                VideoUtils.share(info.newsId, platform.getName(), "直播");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }


    /**
     * Uses an empty description when none is given, and an empty thumbnail when there is neither a
     * configured logo nor a picture; an empty title becomes a fixed label. No listener is passed,
     * so nothing is counted after sharing.
     */
    public static void shareTV(Activity activity, String description, String title, String pic, String url) {
        TMLinkShare linkShare = new TMLinkShare();

        if (description != null && !TextUtils.isEmpty(description)) {
            linkShare.setDescription(description);
        } else {
            linkShare.setDescription("");
        }

        AppConfig.Config config = AppConfiger.getInstance().getConfig(activity);
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            linkShare.setThumb(config.shareLogo);
        } else {
            if (pic != null) {
                linkShare.setThumb(pic);
            } else {
                linkShare.setThumb("");
            }
        }

        //标题
        if (TextUtils.isEmpty(title)) {
            linkShare.setTitle("电视广播");
        } else {
            linkShare.setTitle(title);
        }

        linkShare.setUrl(url);
        TMShareUtil.getInstance(activity).shareLink(linkShare);
    }
}
