/*
 * Shows and hides the loading dialog held by BaseActivity or BaseFragment, through the activity's
 * supportFragmentManager or the fragment's childFragmentManager.
 */
package org.quavetor.lib.utils.extends_

import org.quavetor.lib.ui.BaseActivity
import org.quavetor.lib.ui.BaseFragment
import org.quavetor.lib.ui.LoadingDialogFragment

fun BaseActivity.showLoading() = loadingDialog.show(supportFragmentManager)

/**
 *
 * 注意 cancelable: 请注意 用户取消时 loadingDialog 实例重新建立
 *
 */
fun BaseActivity.showLoading(msg: String?, cancelable: Boolean) {
    // Replaces the held dialog with a new instance built from msg and cancelable, so later
    // showLoading() and hideLoading() calls act on this one.
    loadingDialog = LoadingDialogFragment.newInstance(cancelable, msg)
    loadingDialog.show(supportFragmentManager)
}

fun BaseActivity.hideLoading() = loadingDialog.dismiss()

fun BaseFragment.showLoading() = loadingDialog.show(childFragmentManager)

/**
 *
 * 注意 cancelable: 请注意 用户取消时 loadingDialog 实例重新建立
 *
 */
fun BaseFragment.showLoading(msg: String?, cancelable: Boolean) {
    loadingDialog = LoadingDialogFragment.newInstance(cancelable, msg)
    loadingDialog.show(childFragmentManager)
}

fun BaseFragment.hideLoading() = loadingDialog.dismiss()
