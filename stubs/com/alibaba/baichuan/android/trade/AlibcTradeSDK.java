/*
 * Stand-in for Alibaba's trade SDK (com.alibaba.baichuan, not on a registry): shopping and its
 * sign-in are not rebuilt here, so initialisation reports failure to the app's callback.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "trade SDK not available");
            }
        });
    }
}
