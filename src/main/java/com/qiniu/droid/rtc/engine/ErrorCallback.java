/*
 * Single-method listener through which engine components report an RtcError.
 */
package com.qiniu.droid.rtc.engine;

import android.support.annotation.NonNull;

public interface ErrorCallback {

    void onError(@NonNull RtcError error);

}
