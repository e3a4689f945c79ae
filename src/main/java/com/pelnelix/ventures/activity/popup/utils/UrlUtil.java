/*
 * Returns the raw value of one query parameter, for example "2" for name "y" in "a?x=1&y=2", or ""
 * when the name is absent.
 */
package com.pelnelix.ventures.activity.popup.utils;

public class UrlUtil {

    public static String getValueByName(String url, String name) {
        // Without a '?', indexOf gives -1, so the whole string is scanned.
        String tempUrl = url.substring(url.indexOf("?") + 1);
        String[] nvs = tempUrl.split("&");
        for (String str : nvs) {
            if (str.startsWith(name + "=")) {
                return str.substring(name.length() + 1);
            }
        }
        return "";
    }
}
