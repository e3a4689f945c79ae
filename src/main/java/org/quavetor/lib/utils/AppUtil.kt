/*
 * Gives app-wide helpers that all use the Application from BaseApplication: app version, network
 * check, a storage directory, a clock corrected to server time, and the theme color. serverTime
 * and mobileTime are set from outside. getCurrNetTime turns them into an offset that it applies to
 * the local clock.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.support.v4.content.ContextCompat
import com.example.componentslib.R
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import org.quavetor.lib.context.BaseApplication
import java.io.File

object AppUtil{

    /**
     * Read from BaseApplication.instance on every access, so it is valid only once that instance
     * is set.
     */
    private val context: Context
        get() = BaseApplication.instance

    //服务器时间
    var serverTime: Long = 0
    //系统时间
    var mobileTime: Long = 0

    val versionName: String
        get() {
            val packageManager = context.packageManager
            return try {
                // Returns "0.0.0" if the package lookup fails.
                packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                "0.0.0"
            }

        }

    /**
     * 网络状态
     */
    val isNetworkAvailable: Boolean
        get(){
            val manager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // True if any network reports CONNECTED. A null array or no connected entry gives
            // false.
            val info = manager.allNetworkInfo
            if (null != info) {
                for (i in info.indices) {
                    if (info[i]!!.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }
    /**
     * 获取版本号
     */
    fun getVersionCode(con: Context): Int {
        val packageManager = con.packageManager
        try {
            return packageManager.getPackageInfo(con.packageName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            // 1 is returned for any lookup failure.
            return 1
        }

    }

    fun hasSdCard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 在指定文件夹下生成子文件夹目录
     */
    fun getTargetPath(dirName:String):String{
        val appDir: File
        appDir = if (hasSdCard()) {
            // With external storage mounted, the app's external files directory for dirName is
            // used. Otherwise the directory is a child of internal filesDir.
            val path =context.getExternalFilesDir(dirName)!!.absolutePath
            File(path)
        } else {
            File("${context.filesDir}${File.separator}$dirName")
        }

        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        // The path ends with a separator, so callers can append a file name. For example, dirName
        // "img" without external storage gives "<filesDir>/img/".
        return "${appDir.absolutePath}${File.separator}"
    }

    /**
     * 获取服务器时间
     */
    fun getCurrNetTime(): Long {
        return if (serverTime > 0) {
            // The difference between the server and phone clocks, both captured at one moment, is
            // added to the current time. With serverTime 1,000,500 and mobileTime 1,000,000, 500
            // ms is added. A serverTime of zero or less means no sync, and the raw clock is used.
            System.currentTimeMillis() + (serverTime - mobileTime)
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * 获取主题色
     */
    fun getThemeColor():Int{
        return  try {
            // A missing or unparsable stored color falls back to R.color.colorPrimary.
            Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
        } catch (e: Exception) {
            ContextCompat.getColor(context,R.color.colorPrimary)
        }
    }
}
