/*
 * Stores and reads one authorisation code per plate in its own preferences file, keyed by the
 * plate id as text.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.pelnelix.ventures.tools.TMSharedP;

/**
 * The authorize code that opened a plate, kept per plate.
 */
public class AuthCodeUtils {

    private static final String SP_NAME = "tm_qing_news_auth_code";

    public static String getCode(Context context, int plateId) {
        return TMSharedP.getString(context, SP_NAME, String.valueOf(plateId));
    }

    /**
     * Saving again for the same plate replaces the earlier code.
     */
    public static void saveCode(Context context, int plateId, String code) {
        TMSharedP.putString(context, SP_NAME, String.valueOf(plateId), code);
    }
}
