/*
 * Returns an id made on the first call and then stored, so later calls and later launches get the
 * same value while the entry exists.
 */
package com.pelnelix.ventures.devkit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelnelix.ventures.tools.TMSharedP;

import java.util.UUID;

/**
 * A random id for this installation, kept in "tm_sp"/"uuid".
 */
public class UUIDUtils {

    public static String getDeviceUUID(Context context) {
        String uuid = TMSharedP.getString(context, "tm_sp", "uuid");
        // A missing or empty entry counts as first use: a new random UUID is saved and returned.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            TMSharedP.putString(context, "tm_sp", "uuid", uuid);
        }
        return uuid;
    }
}
