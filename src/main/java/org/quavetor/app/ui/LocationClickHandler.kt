/*
 * Asks for fine location permission when the location entry is tapped, then opens the place search
 * screen for a result whatever the user chose.
 */
package org.quavetor.app.ui

import android.Manifest
import android.view.View
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.lib.ui.SingleFmActivity

/**
 * 定位点击回调处理
 */
internal class LocationClickHandler(private val fragment: CreateDiscloseFragment) {

    suspend fun CoroutineScope.onClick(view: View?) {
        // 无论是否授予定位权限都进入地点搜索页
        AndPermission.with(fragment)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(object : PermissionListener {
                    // Starts the search screen with request code 1001 and the fragment as the
                    // caller.
                    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                        SingleFmActivity.startActivityForResult(1001, fragment, SearchPoiFragment::class.java)
                    }

                    // A denial does not block the search; the screen opens exactly as on success.
                    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                        SingleFmActivity.startActivityForResult(1001, fragment, SearchPoiFragment::class.java)
                    }
                })
                .start()
    }
}
