/*
 * Reacts to the three choices of the photo selection bottom sheet, checking the fragment's current
 * media type before acting. A post holds either images or one video, so any choice that would mix
 * the two, or add a second video, only shows a toast. Otherwise picking is passed to the fragment,
 * while taking a video first asks for camera and audio permission.
 */
package org.quavetor.app.ui

import android.Manifest
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import org.quavetor.app.model.Disclose
import org.quavetor.app.widget.SelectPhotoBottom
import org.quavetor.lib.utils.ToastUtil
import org.jetbrains.anko.startActivity

/**
 * 图片选择监听器
 */
internal class PhotoSelectedListener(private val fragment: CreateDiscloseFragment) : SelectPhotoBottom.OnSelectedListener {
    override fun onPickVideo() {
        // Only a type that is neither image nor video reaches pickVideo.
        if (fragment.type == Disclose.CREATOR.TYPE_IMAGE) {
            ToastUtil.showToast("照片和视频不能同时选择")
        } else if (fragment.type == Disclose.CREATOR.TYPE_VIDEO) {
            ToastUtil.showToast("最多可上传一个视频")
        } else {
            fragment.pickVideo()
        }
    }

    override fun onTakePhoto() {
        if (fragment.type == Disclose.CREATOR.TYPE_IMAGE) {
            ToastUtil.showToast("照片和视频不能同时选择")
        } else if (fragment.type == Disclose.CREATOR.TYPE_VIDEO) {
            ToastUtil.showToast("最多可上传一个视频")
        } else {
            // Both audio and camera must be granted before the video capture screen starts; a
            // denial shows a failure toast.
            AndPermission.with(fragment)
                    .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                    .callback(object : PermissionListener {
                        override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                            fragment.activity!!.startActivity<TakeVideoActivity>()
                        }

                        override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                            ToastUtil.showToast("获取权限失败")
                        }
                    })
                    .start()
        }
    }

    override fun onPickPhoto() {
        if (fragment.type == Disclose.CREATOR.TYPE_VIDEO) {
            ToastUtil.showToast("照片和视频不能同时选择")
        } else if (fragment.type == Disclose.CREATOR.TYPE_IMAGE && fragment.imageAdapter.data.size >= 10) {
            ToastUtil.showToast("最多可上传9张照片")
        } else {
            fragment.pickPhoto()
        }
    }
}
