/*
 * Stand-in for AndPermission 1.x's permission groups (com.yanzhenjie.permission).
 */
package com.yanzhenjie.permission;

public final class Permission {

    public static final String[] CAMERA = {"android.permission.CAMERA"};
    public static final String[] MICROPHONE = {"android.permission.RECORD_AUDIO"};
    public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Permission() {
    }
}
