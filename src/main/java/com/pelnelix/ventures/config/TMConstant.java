/*
 * Gathers app-wide constants in one static holder: the shared-preferences file name and its keys,
 * activity request codes, the bundled HTML page folder, the config file name, a server header name
 * and bundle argument keys. Only DEBUG and logo are mutable, so any code may change them at
 * runtime and every reader sees the new value.
 */
package com.pelnelix.ventures.config;

public class TMConstant {

    public static boolean DEBUG = true;

    /*base 属性*/
    public static int logo;

    /**
     * Request codes are matched in result callbacks, so this one and the two select codes below
     * must stay distinct from each other.
     */
    public final static int REQ_CODE_GET_PERMISSION = 1207;

    /**
     * Holds only compile-time constants, so members are read as TMConstant.SharedPreferences.X
     * without an outer instance; code that also imports Android's SharedPreferences must qualify
     * one of the two names.
     */
    public class SharedPreferences {

        public final static String SPF_NAME = "tm_sp";
        //theme color
        public final static String SPF_THEME_COLOR_KEY = "tm_theme_color";
        //用户登录成功后的信息
        public final static String SPF_USER_KEY = "tm_user";
        //用户token
        public final static String SPF_TOKEN_KEY = "tm_token";
        //配置文件内容保存的地址
        public final static String SPF_BASE_CONFIG_KEY = "tm_base_config";

        public final static String SPF_ONLY_WIFI_LOAD_KEY = "tm_only_wifi_load";

        public final static String SPF_NIGHT_KEY = "tm_night";

        public final static String SPF_NIGHT_THEME_COLOR_KEY = "tm_night_theme_color";

        public final static String SPF_STATUS_BAR_TEXT_COLOR_KEY = "tm_status_bar_text_color";

        public final static String SPF_TITLE_BAR_COLOR_KEY = "tm_title_bar_color";

        public final static String SPF_TITLE_TEXT_COLOR_KEY = "tm_title_text_color";
        public final static String SPF_FONT_SIZE_KEY = "tm_font_size";
        public final static String SPF_PUSH_KEY = "tm_push";
        public final static String SPF_STATUS_APP_NAME = "tm_app_name";

        public final static String LIST_VIDEO_AUTO_PLAYCOM = "list_video_auto_play";
    }

    public final static int REQ_CODE_SELECT_IMAGE = 0x11;
    public final static int REQ_CODE_SELECT_VIDEO = 0x12;

    public final static String TM_HTML_FOLDER = "file:///android_asset/pages/";

    public final static class Config {

        /**
         * 配置文件名称
         */
        public final static String CONFIG_FILE_NAME = "config.json";
    }

    public class ServerHeader {

        //用户token
        public final static String SH_TOKEN = "token";
    }

    /**
     * 服务器协议名称
     */
    public static final class BundleParams {

        public static final String LOAD_URL = "load_url";

        public static final String CONFIG_XML = "config_xml";

        public static final String MULTI_WINDOW_ARGUMENTS = "multi_window_arguments";
    }
}
