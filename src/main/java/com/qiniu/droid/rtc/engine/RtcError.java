/*
 * Immutable code and message pair: getCode and getErrorCode return the same field, and isSuccess
 * tests for code 0. isMessageEmpty uses TextUtils.isEmpty, so a null message and an empty one both
 * count as empty.
 */
package com.qiniu.droid.rtc.engine;

import android.text.TextUtils;

/**
 * Error code and description; code 0 means success
 */
public class RtcError {
    private final int code;
    private final String message;

    public RtcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isMessageEmpty() {
        return TextUtils.isEmpty(message);
    }

    @Override
    public String toString() {
        // Example: new RtcError(3, null) prints as "code: 3, message: null".
        return "code: " + code + ", message: " + message;
    }
}
