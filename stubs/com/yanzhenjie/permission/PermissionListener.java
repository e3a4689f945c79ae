/*
 * Stand-in for AndPermission 1.x's request callback (com.yanzhenjie.permission).
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
