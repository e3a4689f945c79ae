/*
 * Static helpers shared by the video module's pages. initModule runs at most once per process: it
 * picks the Exo2 player backend, starts the devkit, reads an optional tracking id from the stored
 * base config and starts the tracker, then copies the stored member into it. The register methods
 * give MultiTypeAdapter class linkers, so one data type maps to several binders by its style,
 * advert flag, type or contents. The track and hook methods pass ids to the tracker as strings,
 * while the play, stop and full-screen methods only write debug log lines.
 */
package com.pelbelio.news.mobile.live_xm.video.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.ixnevex.tmkit.dev.track2.model.UserInfo;
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImg0Adapter;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImg1Adapter;
import com.pelbelio.news.mobile.live_xm.adapter.LiveImgVideoAdapter;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioAlbumBinder;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioHoriBinder;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AudioListBinder;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.new_live.viewbinder.Live2BigBinder;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoAdBigBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoBannerBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoFlipperBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoHorizonBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoSmallBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoTitleBinder;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import me.drakeet.multitype.MultiTypeAdapter;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * The video module's glue: its start (devkit, player, tracking), the list rows (which binder
 * shows which item), tracking of views and plays, and the share, like and star hooks.
 */
public class VideoUtils {

    /**
     * The key in the stored base config JSON that holds the tracker id.
     */
    private static final String TRACK_ID_NAME = "android_track_id";

    /** Set by a host that shows its own title bar over the video tab. */
    public static boolean sHideToolbar;

    /**
     * Set before any setup step, so a later call returns at once even if an earlier setup failed
     * partway.
     */
    private static boolean sIsInit;

    /**
     * Also called by reflection (FindThreeFragmentActivity) before the module's pages show.
     */
    public static void initModule(Context context) {
        if (sIsInit) {
            return;
        }
        sIsInit = true;
        // Makes the GSY player use the Exo2 manager for the players it creates from now on.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        TmDevkit.init(context);
        String trackId = null;
        // A missing, unparsable or non-string config value is caught and leaves trackId null, and
        // the tracker is still started with it.
        try {
            JsonObject config = new Gson().fromJson(TMSharedPUtil.getTMBaseConfigString(context), JsonObject.class);
            if (config != null && config.has(TRACK_ID_NAME)) {
                trackId = config.get(TRACK_ID_NAME).getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker.init(context, trackId);
        // Copies the signed-in member into the tracker right after it starts.
        setUser(context);
    }

    /**
     * The signed-in member becomes the tracker's user.
     */
    public static void setUser(Context context) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        // With no stored member the tracker's user is left as it was.
        if (user == null) {
            return;
        }
        UserInfo info = new UserInfo();
        info.email = user.getEmail();
        info.headPic = user.getHead_pic();
        info.mobile = user.getMobile();
        // The mobile number fills both the mobile and tel fields.
        info.tel = user.getMobile();
        info.userCode = String.valueOf(user.getMember_id());
        info.userName = user.getMember_nickname();
        // Only the string "1" maps to sex 1; any other value, null included, becomes 2.
        info.sex = TextUtils.equals(user.getSex(), "1") ? 1 : 2;
        Tracker.getInstance().setUser(info);
    }

    /**
     * Stops the audio the music player plays (before a live page plays its own sound).
     */
    public static void closeAudio() {
        // Pauses only when the player is initialised and actually playing; otherwise nothing
        // happens.
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
    }

    public static void registerTitle(MultiTypeAdapter adapter) {
        adapter.register(VideoTitle.class, new VideoTitleBinder());
    }

    /**
     * A whole plate in one row: banner, horizontal list or the audio cover flow.
     */
    public static void registerPlate(MultiTypeAdapter adapter) {
        adapter.register(VideoPlateResult.VideoPlate.class).to(new VideoBannerBinder(), new VideoHorizonBinder(), new AudioHoriBinder())
                .withClassLinker((position, plate) -> {
                    // A plate without templateConf, or with any style other than the two named,
                    // falls back to the banner.
                    String style = plate.templateConf == null ? null : plate.templateConf.style;
                    if ("horizontal".equals(style)) return VideoHorizonBinder.class;
                    if ("video_bigimg".equals(style)) return AudioHoriBinder.class;
                    return VideoBannerBinder.class;
                });
    }

    /**
     * One item per row by its style: an advert, an audio or video card, a small tile, an album
     * tile or an album row.
     */
    public static void registerItem(MultiTypeAdapter adapter, AudioCardViewBinder.AudioCardListener listener) {
        adapter.register(VideoItem.class).to(new VideoCardViewBinder(), new AudioCardViewBinder(listener), new VideoSmallBinder(),
                new AudioAlbumBinder(), new AudioListBinder(), new VideoAdBigBinder(), new VideoFlipperBinder())
                .withClassLinker((position, item) -> {
                    // The checks run in order, so the three styles win even over the advert flag,
                    // and a small-style advert still gets a small tile.
                    if ("small".equals(item.style)) return VideoSmallBinder.class;
                    if ("video_zj".equals(item.style)) return AudioAlbumBinder.class;
                    if ("video_list".equals(item.style)) return AudioListBinder.class;
                    if (item.getIs_adv() == 1) {
                        // An advert with more than one ad response flips through them; with one,
                        // or with a null list, it shows as a single big advert.
                        return item.getAdRespList() != null && item.getAdRespList().size() > 1 ? VideoFlipperBinder.class : VideoAdBigBinder.class;
                    }
                    // Anything else is an audio card when its type is 2, and a video card
                    // otherwise.
                    return item.getType() == 2 ? AudioCardViewBinder.class : VideoCardViewBinder.class;
                });
    }

    public static void registerLive(MultiTypeAdapter adapter) {
        adapter.register(Live2Details.class, new Live2BigBinder());
    }

    /**
     * Image-text entries of a live by what they hold: a video, pictures, or text only.
     */
    public static void registerGraphic(MultiTypeAdapter adapter, String title, GraphicCallBack callBack) {
        adapter.register(GraphicInfo.class).to(new LiveImg0Adapter(callBack, title), new LiveImg1Adapter(callBack, title), new LiveImgVideoAdapter(callBack, title))
                .withClassLinker((position, info) -> {
                    boolean picture = false;
                    // Scans the contents in order. The first type 4 entry picks the video layout
                    // at once; otherwise any type 2 marks pictures. For example, types [1,2] give
                    // LiveImg1Adapter, [2,4] give the video layout, and an empty list gives
                    // LiveImg0Adapter.
                    for (GraphicInfo.ContentBean bean : info.getContent()) {
                        if (bean.getType() == 4) return LiveImgVideoAdapter.class;
                        picture |= bean.getType() == 2;
                    }
                    return picture ? LiveImg1Adapter.class : LiveImg0Adapter.class;
                });
    }

    public static void trackShow(int id, String module) {
        // Records that an item was shown in a list; no session id is passed.
        Tracker.getInstance().showItem(module, String.valueOf(id), null);
    }

    public static void trackShowDetails(int id, String module, String uuid) {
        // Opens a detail-view session; disDetails with the same module, id and uuid closes it.
        Tracker.getInstance().showDetail(module, String.valueOf(id), uuid);
    }

    public static void disDetails(int id, String module, String uuid) {
        Tracker.getInstance().disDetail(module, String.valueOf(id), uuid);
    }

    public static void playVideo(int id, String module, String uuid) {
        // Only writes a debug log line; nothing is sent to the tracker.
        Log.d("VideoUtils", "play " + module + " " + id + " " + uuid);
    }

    public static void stopVideo(int id, String module, String uuid) {
        Log.d("VideoUtils", "stop " + module + " " + id + " " + uuid);
    }

    public static void videoInFull(int id, String module, String uuid) {
        Log.d("VideoUtils", "full screen " + module + " " + id + " " + uuid);
    }

    public static void videoOutFull(int id, String module, String uuid) {
        Log.d("VideoUtils", "leave full screen " + module + " " + id + " " + uuid);
    }

    public static void hookPraise(boolean praise, int id, String module) {
        // true records a like and false records its removal.
        if (praise) {
            Tracker.getInstance().like(module, String.valueOf(id), null);
        } else {
            Tracker.getInstance().disLike(module, String.valueOf(id), null);
        }
    }

    public static void hookStar(boolean star, int id, String module) {
        // true records a collect and false records its removal.
        if (star) {
            Tracker.getInstance().collect(module, String.valueOf(id), null);
        } else {
            Tracker.getInstance().disCollect(module, String.valueOf(id), null);
        }
    }

    public static void share(int id, String platformName, String module) {
        // The platform name comes from the share SDK's completion callback.
        Tracker.getInstance().share(module, String.valueOf(id), platformName, null);
    }

    /**
     * Shares a video or audio as a link to its page; a completed share counts one forward.
     */
    public static void hookShare(Context context, VideoItem item, String module) {
        if (item == null) {
            return;
        }
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setTitle(item.getVideo_title());
        // The description falls back to the title when there is no intro.
        linkShare.setDescription(TextUtils.isEmpty(item.getVideo_intro()) ? item.getVideo_title() : item.getVideo_intro());
        AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
        // The configured share logo is preferred over the video's own image.
        linkShare.setThumb(config != null && !TextUtils.isEmpty(config.shareLogo) ? config.shareLogo : item.getVideo_img());
        linkShare.setUrl(item.getShare_url());
        TMShareUtil.getInstance(context).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Counts one forward against the item's id, then records the share with the
                // platform's name.
                IncVideoUtils.incVideoScan(context, item.getVideo_id(), "forward_num");
                share(item.getVideo_id(), platform.getName(), module);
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
     * Shares an album as a link to its page.
     */
    public static void shareAudiio(Activity activity, AlbumHeadResp.AlbumHeadData album) {
        // A null album shares nothing.
        if (album == null) {
            return;
        }
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setTitle(album.getTheme_name());
        linkShare.setDescription(TextUtils.isEmpty(album.getDescription()) ? album.getTheme_name() : album.getDescription());
        linkShare.setThumb(album.getTheme_img());
        linkShare.setUrl(album.getShare_url());
        // No listener is given, so album shares are neither counted nor tracked.
        TMShareUtil.getInstance(activity).shareLink(linkShare);
    }
}
