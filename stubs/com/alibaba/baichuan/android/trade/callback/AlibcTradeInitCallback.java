/*
 * Stand-in for Alibaba's trade SDK (see AlibcTradeSDK): its initialisation callback.
 */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
