/*
 * Tracks whether the app has any visible activity and mirrors activity creation and destruction
 * into ActivityStack. It does this by registering itself for lifecycle callbacks on the
 * Application. init must be called from the Application, since only activities created after
 * registration are seen. appStatus is a plain shared flag that other code reads and sets.
 */
package org.quavetor.lib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppStatusTracker private constructor(application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities. While it is above zero, some activity is visible.
     */
    private var activeCount: Int = 0
    var isForeground: Boolean = false
        private set
    /**
     * Starts at STATUS_FORCE_KILLED; no code in this class changes it.
     */
    var appStatus = STATUS_FORCE_KILLED

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++
    }

    override fun onActivityResumed(activity: Activity) {
        isForeground = true
    }

    override fun onActivityPaused(activity: Activity) {

    }


    override fun onActivityStopped(activity: Activity) {
        // Pausing alone never clears isForeground; only the last stop does. Switching between two
        // screens keeps the count at or above one, so the flag stays true.
        activeCount--
        if (activeCount == 0) {
            isForeground = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.remove(activity)
    }

    companion object {
        val STATUS_FORCE_KILLED = 101
        val STATUS_LOGOUT = 102
        val STATUS_KICK_OUT = 103

        @Volatile
        var instance: AppStatusTracker? = null
            private set

        //需要在主应用 Application 中调用初始化
        fun init(application: Application) {
            // Each call registers one more tracker without unregistering the old one. A second
            // call would make both push every activity into ActivityStack.
            this.instance = AppStatusTracker(application)
        }
    }
}
