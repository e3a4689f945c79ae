/*
 * Delegates to the toMd5 string extension and adds no behaviour of its own.
 */
package org.quavetor.app.util;

import org.quavetor.lib.utils.extends_.StringExtKt;

/**
 * 文本的 MD5（十六进制大写）
 */
public class Md5Util {

    public static String getPwd(String text) {
        return StringExtKt.toMd5(text);
    }
}
