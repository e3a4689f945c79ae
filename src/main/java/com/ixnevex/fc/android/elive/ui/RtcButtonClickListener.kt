/*
 * Click handler for the RTC button of LiveMainFragment. It records the click and passes the login
 * gate, then acts on the fragment's mRtcStatus. When that status is idle, it requests storage,
 * camera and microphone permissions before calling applyForRtc. When accepted, it leaves the RTC
 * room through the host LiveRoomInterface; otherwise it shows an error toast.
 */
package com.ixnevex.fc.android.elive.ui

import android.view.View

import com.ixnevex.fc.android.elive.rtc.RTCRoomStatus
import com.ixnevex.fc.android.elive.utils.Utils
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionListener

import me.bravanex.android.views.toast.XToast

internal class RtcButtonClickListener(private val fragment: LiveMainFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        AutoTrackerAgent.onViewClick(v)
        // The click stops here whenever Utils.toLogin yields null.
        Utils.toLogin(fragment.context) ?: return
        val status = fragment.mRtcStatus
        if (status === RTCRoomStatus.IDLE) {
            AndPermission.with(fragment)
                    .permission(Permission.STORAGE, Permission.CAMERA, Permission.MICROPHONE)
                    .callback(object : PermissionListener {
                        override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                            fragment.applyForRtc()
                        }

                        override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                            // Denied permissions put mRtcStatus back to IDLE, so a later click
                            // requests them again.
                            fragment.mRtcStatus = RTCRoomStatus.IDLE
                            XToast.error(fragment.activity, "获取权限失败")
                        }
                    }).start()
        } else if (status === RTCRoomStatus.ACCEPTED) {
            (fragment.activity as? LiveRoomInterface)?.exitRtcRoom()
        } else {
            // Any status other than IDLE or ACCEPTED only shows this toast and changes nothing.
            XToast.error(fragment.activity, "申请连麦中...")
        }
    }
}
