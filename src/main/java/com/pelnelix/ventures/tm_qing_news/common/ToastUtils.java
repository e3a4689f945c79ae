/*
 * Shows a short toast and quietly does nothing for a null context or an empty or null message.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts; nothing shows without a context or a text.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
