/*
 * Turns a tapped news item into the screen that shows it, choosing the target from the item's url,
 * type code and module name. Screens inside this module start through Intents or H5Activity
 * helpers. Video, audio, live and matrix-account screens in other modules are reached by loading a
 * class by name and invoking one of its methods, and any failure there is shown as a toast instead
 * of crashing. getNavigateType and getRecommendType return the badge label and icon that match the
 * routes taken by navigate and recommNnavigate.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.web.AdvertiseH5Activity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;

import java.lang.reflect.Method;

/**
 * 跳转封装
 */
public class NavigateUtils {

    /**
     * 跳转
     *
     * @param context
     * @param information
     */
    public static void navigate(Context context, Information information) {
        // A null item is only logged; nothing is shown to the user.
        if (information == null) {
            Logger.e("navigate information is null");
            return;
        }
        //有URL的信息
        if (!TextUtils.isEmpty(information.url)) {
            navigate2ExternalH5(context, information.informationTitle, information.intro,
                    information.url, information.thumbnail, information.informationId);
            FootprintUtils.addExtUrlFootprint(context, information.informationId, "fcinformation", information.url);
            return;
        }
        //模块
        if (information.type == 0) {
            if ("fcvideo".equals(information.moduleName)) {
                navigate2Video(context, information.used_id);
                return;
            }
            if ("fcvideo_theme".equals(information.moduleName)) {
                navigate2AudioAlbum(context, information.used_id);
                return;
            }
            if ("fcfind".equals(information.moduleName)) {
                TMNewsNavigateActivity.navigate2Service(context, information.used_id, information.informationId,
                        information.thumbnail);
                return;
            }
            if ("fcinformation_theme".equals(information.moduleName)) {
                navigate2H5(context, information.informationTitle, information.intro,
                        information.h5url, information.thumbnail, information.informationId);
                return;
            }
            // Live items need moduleInfo for the share url and live id; without it only a toast
            // appears.
            if ("fslive".equals(information.moduleName)) {
                LiveModuleInfo moduleInfo = information.moduleInfo;
                if (moduleInfo != null) {
                    navigate2Live(context, moduleInfo.share_url, moduleInfo.id);
                } else {
                    ToastUtils.showToast(context, "直播内容为空");
                }
                return;
            }
            return;
        }
        //h5链接
        if (information.type == 1) {
            navigate2H5(context, information.informationTitle, information.intro,
                    information.h5url, information.thumbnail, information.informationId);
            return;
        }
        //图集
        if (information.type == 2) {
            navigate2Pic(context, information.informationId, 1);
            return;
        }

        //banner
        if (information.type == 3) {
            if ("fcvideo".equals(information.bannerModuleName)) {
                navigate2Video(context, information.bannerUsedId);
                return;
            }
            if ("fcfind".equals(information.bannerModuleName)) {
                TMNewsNavigateActivity.navigate2Service(context, information.bannerUsedId, information.informationId,
                        information.thumbnail);
                return;
            }
            if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 2) {
                navigate2Pic(context, information.bannerUsedId, 1);
                return;
            }
            if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 1) {
                navigate2H5(context, information.informationTitle, information.intro,
                        information.h5url, information.thumbnail, information.informationId);
                return;
            }

            if ("fcinformation_theme".equals(information.bannerModuleName)) {
                navigate2H5(context, information.informationTitle, information.intro,
                        information.h5url, information.thumbnail, information.informationId);
                return;

            }
            navigate2H5(context, information.informationTitle, information.intro,
                    information.h5url, information.thumbnail, information.informationId);


        }
    }

    /**
     * Mirrors the routing of navigate to label a list item with a badge name and icon, returning
     * null for kinds without a badge such as type 1 links, fcfind services or live items. Unlike
     * navigate it does not check for null and ignores url, so an item with an external url can
     * still get a badge from its type.
     */
    public static Type getNavigateType(Information information) {
        if (information.type == 0) {
            if ("fcvideo".equals(information.moduleName)) {
                return new Type("视频", R.mipmap.tm_qing_news_shipin);
            }
            if ("fcinformation_theme".equals(information.moduleName)) {
                return new Type("专题", R.mipmap.tm_qing_news_zhuanti);
            }
        } else if (information.type == 2) {
            return new Type("图集", R.mipmap.tm_qing_news_tuji);
        } else if (information.type == 3) {
            if ("fcvideo".equals(information.bannerModuleName)) {
                return new Type("视频", R.mipmap.tm_qing_news_shipin);
            }
            if ("fcinformation".equals(information.bannerModuleName) && information.bannerUsedType == 2) {
                return new Type("图集", R.mipmap.tm_qing_news_tuji);
            }

            if ("fcinformation_theme".equals(information.bannerModuleName)) {
                return new Type("专题", R.mipmap.tm_qing_news_zhuanti);
            }
        }
        return null;
    }

    /**
     * A null or empty desc is replaced by the title, so the description has content whenever the
     * title does. url must not be null, since contains is called on it. Any url containing the ad
     * page path opens AdvertiseH5Activity with string extras only, so informationId is not passed
     * there.
     */
    public static void navigate2H5(Context context, String title, String desc, String url, String bannerURL,
                                   int informationId) {
        if (TextUtils.isEmpty(desc) || "".equals(desc)) {
            desc = title;
        }
        //是否广告h5
        if (url.contains("/web/fsad/h5.html")) {
            Intent intent = new Intent(context, AdvertiseH5Activity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            intent.putExtra("description",desc);
            intent.putExtra("thumbnail",bannerURL);
            context.startActivity(intent);
        } else {
            H5Activity.startH5(context, title, url, desc, bannerURL, informationId);
        }
    }
    /**
     * Same title fallback for desc as navigate2H5, but with no ad check: every url goes to the
     * recommend variant of H5Activity.
     */
    public static void navigate2RecommendH5(Context context, String title, String desc, String url, String bannerURL,
                                            int informationId) {
        if (TextUtils.isEmpty(desc) || "".equals(desc)) {
            desc = title;
        }
       H5Activity.startRecommendH5(context, title, url, desc, bannerURL, informationId);
    }
    /**
     * 外链跳转
     *
     * @param context
     * @param title
     * @param desc
     * @param url
     */
    public static void navigate2ExternalH5(Context context, String title, String desc, String url, String bannerURL,
                                           int informationId) {
        if (TextUtils.isEmpty(desc) || "".equals(desc)) {
            desc = title;
        }
        //是否广告h5
        if (url.contains("/web/fsad/h5.html")) {
            Intent intent = new Intent(context, AdvertiseH5Activity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            intent.putExtra("description",desc);
            intent.putExtra("thumbnail",bannerURL);
            context.startActivity(intent);
        } else {
        H5Activity.startExternalH5(context, title, url, desc, bannerURL, informationId);
        }
    }

    /**
     * Passes the id and type as the extras information_id and information_type; every caller in
     * this class passes type 1.
     */
    public static void navigate2Pic(Context context, int informationId, int type) {
        Intent intent = new Intent(context, TMNewsPhotosActivity.class);
        intent.putExtra("information_id", informationId);
        intent.putExtra("information_type", type);
        context.startActivity(intent);
    }

    /**
     * Reaches the video screen of another module by looking up its class by name at run time; a
     * missing class or method, or an exception thrown inside the target, lands in the catch and
     * shows a toast.
     */
    public static void navigate2Video(Context context, int id) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startVideoActivity", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "视频跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup as navigate2Video, calling the audio album entry point with the id.
     */
    public static void navigate2AudioAlbum(Context context, int id) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startAudioActivity", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "专辑跳转失败", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Routes a recommended item by item type: 1 opens a web page with the title also used as the
     * description, 2 a gallery, 4 a video; any other type opens nothing.
     */
    public static void recommNnavigate(Context context, RecommendInfo info) {
        if (info.getItemType() == 1) {
            navigate2RecommendH5(context, info.getTitle(), info.getTitle(), info.getUrl(), info.getCoverUrl(), info.getItemId());
        } else if (info.getItemType() == 2) {
            navigate2Pic(context, info.getItemId(), 1);
        } else if (info.getItemType() == 4) {
            navigate2Video(context, info.getItemId());
        }

    }

    /**
     * Called by navigate for fslive items; it uses the same video utility class as navigate2Video,
     * unlike the public navigateLive.
     */
    private static void navigate2Live(Context context, String shareUrl, int id) {
        try {
            Class clazz = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
            Method method = clazz.getMethod("startLiveH5Activity", Context.class, String.class, int.class);
            method.invoke(method, context, shareUrl, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "直播跳转失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Badge for a list item: name is the label and resId a mipmap drawable.
     */
    public static class Type {
        public int resId;
        public String name;

        Type(String name, int resId) {
            this.resId = resId;
            this.name = name;
        }
    }

    /**
     * Matches recommNnavigate: videos and galleries get a badge, while type 1 web pages and
     * unknown types return null.
     */
    public static Type getRecommendType(RecommendInfo recommendInfo) {
        if (recommendInfo.getItemType() == 4) {
            return new Type("视频", R.mipmap.tm_qing_news_shipin);
        }
        if (recommendInfo.getItemType() == 2) {
            return new Type("图集", R.mipmap.tm_qing_news_tuji);
        }
        return null;
    }

    /**
     * This and the following navigate methods call entry points of a matrix-account module's
     * StartClassUtils by name; each failure ends in a toast, and the caller gets no return value
     * to tell success from failure.
     */
    public static void navigateManuscript(Context context) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startManuscript", Context.class);
            method.invoke(method, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转稿件失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigatePic(Context context) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startAtlas", Context.class,String.class);
            // The second argument is the fixed string Atlas_type, passed through unchanged.
            method.invoke(method, context,"Atlas_type");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转图集失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigatePersonMatrix(Context context, int id) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startPersonMatrix", Context.class, int.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateAsset(Context context) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startAssetActivity", Context.class);
            method.invoke(method, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateShort(Context context) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startShortActivity", Context.class);
            method.invoke(method, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the same arguments as navigate2Live but targets the matrix module's StartClassUtils
     * instead.
     */
    public static void navigateLive(Context context, String shareUrl, int id) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startLiveActivity", Context.class, String.class, int.class);
            method.invoke(method, context, shareUrl, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The id is a String here, unlike the int ids of the other entry points, so getMethod looks up
     * a String parameter.
     */
    public static void navigateMedia(Context context, String id) {
        try {
            Class clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
            Method method = clazz.getMethod("startMediaActivity", Context.class, String.class);
            method.invoke(method, context, id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }
}
