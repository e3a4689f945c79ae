/*
 * Holds the page addresses the app loads as static strings; MainFragmentHuoDong opens
 * URL_ACTIVITY. Those built from TMServerConfig.BASE_URL are fixed when this class is first
 * loaded.
 */
package com.quavovik.tm_new_time;

import com.pelnelix.ventures.config.TMServerConfig;

public class Util {

    public static String URL_HRZW = "http://portal.customer-b.example/";

    public static String URL_NMG = "http://portal.customer-a.example/wechat/index/show";
    public static String url = "http://dev.vendor.example";

    /**
     * The paired entries differ only in their isBack value: empty or 2.
     */
    public static String URL_BAOLIAO = TMServerConfig.BASE_URL+ "/application/tenma02xbl_smdva/view/h5/index.html#/?height=33,44&isBack=";
    public static String URL_BAOLIAO2 = TMServerConfig.BASE_URL+ "/application/tenma02xbl_smdva/view/h5/index.html#/?height=33,44&isBack=2";

    public static String URL_NEWTIME = TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=";
    public static String URL_NEWTIME2 = TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=2";

    public static String URL_ACTIVITY = TMServerConfig.BASE_URL+"/application/tenma01hdzj_bupbf/view/h5/index.html";

}
