/* Stand-in for AndPermission 1.x (see AndPermission): the result of a request with a callback. */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
