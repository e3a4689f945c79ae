/*
 * Holds app-wide static settings, plus two lookups that read stored data through TMSharedPUtil.
 */
package com.pelnelix.ventures.tm_qing_news.config;

import android.content.Context;
import android.graphics.Color;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {

    public static int showScanNum = 1;
    public static final String VERSION_URL = TMServerConfig.BASE_URL;//url

    public static final String AES_PASSWORD = "AES_KEY_16_CHARS";//AES密钥

    public static boolean slowPlayerVoice ;
    public static boolean itemPlayerPlaying ;

    public static int getUserId(Context context){
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // Without a stored user the id is 0, which callers receive as an ordinary int.
        if(tmUser!=null)
            return tmUser.getMember_id();
        return 0;
    }

    public static String areaCode = "0";//城市代码


    private static int themeColor;
    public static int getThemeColor(Context context) {
        // 0 marks the color as not yet loaded: a failed parse leaves it 0 so the next call
        // retries, and a stored color that parses to 0, fully transparent black, is parsed again
        // on every call.
        if(themeColor==0){
            try {
                themeColor =  Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return themeColor;
    }

}
