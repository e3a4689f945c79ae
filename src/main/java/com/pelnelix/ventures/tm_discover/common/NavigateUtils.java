/*
 * Opens a discovery service chosen by the user. navigate branches on serviceType. Type 1 opens
 * native code: either the named Activity class, or CommonActivity hosting android_src. All other
 * types open the web page in CommonH5Activity. When a native target cannot be resolved, the method
 * shows a short toast and returns instead of throwing.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonH5Activity;

/**
 * 同 tm_qing_news 的 NavigateUtils（视频等跳转），另有发现页服务的跳转：
 * service_type 1 为原生服务（android_src 是 Activity 时直接打开，否则由 CommonActivity 承载该 Fragment），
 * 其他为网页服务（CommonH5Activity）
 */
public class NavigateUtils extends com.pelnelix.ventures.tm_qing_news.common.NavigateUtils {

    public static void navigate(Context context, Plates.Service service) {
        if (service == null) {
            return;
        }
        if (service.serviceType == 1) {
            if (TextUtils.isEmpty(service.androidSrc)) {
                Toast.makeText(context, "跳转服务失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent;
            // Any androidSrc containing "Activity" is treated as a full class name and loaded by
            // reflection. For example, "com.x.FooActivity" opens directly, while a name without
            // that word goes to CommonActivity.
            if (service.androidSrc.contains("Activity")) {
                try {
                    intent = new Intent(context, Class.forName(service.androidSrc));
                } catch (ClassNotFoundException e) {
                    Toast.makeText(context, "跳转服务失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                intent = new Intent(context, CommonActivity.class);
                intent.putExtra("android_src", service.androidSrc);
                intent.putExtra("auth_key", service.ak);
            }
            // Both native paths receive androidConf as json_parameter; only the CommonActivity
            // path also gets android_src and auth_key.
            intent.putExtra("json_parameter", service.androidConf);
            context.startActivity(intent);
            return;
        }
        // Every serviceType other than 1 lands here, with the name, thumbnail and url passed as
        // extras.
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtra("title", service.serviceName);
        intent.putExtra("thumbnail", service.thumbnail);
        intent.putExtra("load_url", service.url);
        context.startActivity(intent);
    }
}
