/*
 * Holds static page addresses, most of them built on TMServerConfig.BASE_URL, and a host
 * comparison that the fragment uses to gate its JavaScript bridge.
 */
package com.quavovik.tm_new_time;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnelix.ventures.config.TMServerConfig;

public class Util {

    public static String URL_HRZW = "http://portal.customer-b.example/";

    public static String URL_NMG = "http://portal.customer-a.example/wechat/index/show";
    public static String url = "http://dev.vendor.example";

    /**
     * The plain and "2" variants differ only in isBack, which is empty in one and 2 in the other.
     */
    public static String URL_BAOLIAO = TMServerConfig.BASE_URL+ "/application/tenma02xbl_smdva/view/h5/index.html#/?height=33,44&isBack=";
    public static String URL_BAOLIAO2 = TMServerConfig.BASE_URL+ "/application/tenma02xbl_smdva/view/h5/index.html#/?height=33,44&isBack=2";

    public static String URL_NEWTIME = TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=";
    public static String URL_NEWTIME2 = TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=2";

    /**
     * Loaded first by MainFragmentHuoDong, and also the host that bridge messages are checked
     * against.
     */
    public static String URL_ACTIVITY = TMServerConfig.BASE_URL+"/application/tenma01hdzj_bupbf/view/h5/index.html";


    /**
     * Whether the page is on the host of the given address: a JS bridge answers only its own pages.
     */
    public static boolean sameHost(String pageUrl, String homeUrl) {
        return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(homeUrl).getHost());
    }
}
