/*
 * Stores the Application and runs one-time startup: base library, crash reporting, then xUtils.
 */
package org.quavetor.app.context

import android.app.Application
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import org.quavetor.lib.context.BaseApplication
import org.xutils.BuildConfig
import org.xutils.x

object DiscloseApplication {

    /**
     * Set only by init; reading it earlier throws, and UserManager depends on it.
     */
    lateinit var instance: Application

    fun init(application: Application) {
        instance = application
        BaseApplication.init(application)

        CrashReport.initCrashReport(Bugly.applicationContext, AppConfig.BUGLY_APPID, false)
        x.Ext.init(application)
        x.Ext.setDebug(BuildConfig.DEBUG)
    }
}
