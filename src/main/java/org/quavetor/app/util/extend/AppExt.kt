/*
 * Helpers shared across the app for reading string resources and for gating actions behind a login
 * check. checkLogin either runs the given action at once or, when no user is logged in, prompts
 * with a dialog that starts the login screen, or shows a toast when there is no context. The
 * Context receiver form only forwards to the two-argument function.
 */
package org.quavetor.app.util.extend

import android.content.Context
import android.content.Intent

import org.quavetor.app.context.DiscloseApplication
import org.quavetor.app.context.UserManager
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.widget.CommDialog

/**
 * 获取字符串
 */
fun Any.getString(resId: Int, vararg arg: Any): String {
    // Resolves through the application instance rather than the receiver, so it works from any
    // object, even one with no context of its own.
    return DiscloseApplication.instance.getString(resId, *arg)
}

/**
 * 验证是否登录未登录显示提示
 */
fun checkLogin(context: Context?, action: () -> Unit): Boolean {
    return if (UserManager.isLogined()) {
        action()
        // Returns from checkLogin itself, so the action runs only while logged in and true is
        // reported.
        return true
    } else {
        // With a context, the user gets a confirm dialog. Without one, the only feedback possible
        // is a toast.
        context?.let {
            CommDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("未登录，请登录")
                    .setCancelButton("取消", null)
                    .setConfirmButton("确定", object : CommDialog.OnClickListener {
                        override fun onClick(d: CommDialog) {
                            // The login screen is reached by an implicit intent whose action is
                            // the package name plus ".usercenter.login". The original action is
                            // not run again after login.
                            val intent = Intent(context.packageName + ".usercenter.login")
                            context.startActivity(intent)
                        }
                    })
                    .show()
        } ?: ToastUtil.showToast("未登录，请先登录")
        // A false result means the action was skipped.
        false
    }
}

/**
 * Both functions would compile to the same static checkLogin(Context, Function0) signature on the
 * JVM, so this one is renamed to avoid the clash.
 */
@JvmName("checkLoginOf")
fun Context?.checkLogin(action: () -> Unit): Boolean = checkLogin(this, action)
