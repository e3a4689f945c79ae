/*
 * Keeps a process-wide stack of live activities so any code can reach the top one, look one up by
 * class, or close one, several or all of them. AppStatusTracker feeds it by pushing each activity
 * on creation and removing it on destruction. The stack is created lazily by add or remove.
 */
package org.quavetor.lib.utils

import android.app.Activity
import java.util.Stack

/**
 * Activity 管理
 */
object ActivityStack {
    /**
     * top, both no-argument and class-based finish, and finishAll assume add or remove has run
     * first. On an empty stack, lastElement throws NoSuchElementException.
     */
    private var activityStack: Stack<Activity>? = null

    fun add(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    fun remove(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.remove(activity)
    }

    /**
     * 获取当前Activity
     */
    fun top(): Activity {
        return activityStack!!.lastElement()
    }

    /**
     * 结束当前activity
     */
    fun finish() {
        finish(activityStack!!.lastElement())
    }

    /**
     * 结束指定activity
     */
    fun finish(activity: Activity?) {
        // The isFinishing check skips activities already closing. The entry leaves the stack here,
        // before onActivityDestroyed would remove it again.
        if (activity != null && !activity!!.isFinishing) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定class的activity
     */
    fun finish(cls: Class<*>) {
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                // break is required: finish removes from the stack being iterated, and advancing
                // its fail-fast iterator would throw ConcurrentModificationException. Only the
                // first match is closed.
                finish(activity)
                break
            }
        }
    }

    /**
     * 结束所有activity
     */
    fun finishAll() {
        // Indexing by position and clearing once at the end avoids mutating the stack while
        // looping, which calling finish(activity) per item would do.
        var i = 0
        val size = activityStack!!.size
        while (i < size) {
            val activity = activityStack!!.get(i)
            if (activity != null && !activity!!.isFinishing) {
                activity!!.finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * 获取指定的Activity
     */
    fun getActivity(cls: Class<*>): Activity? {
        // Unlike the other lookups, this one returns null when nothing has been registered yet.
        if(activityStack == null) return null

        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    /**
     * 退出app
     */
    fun appExit() {
        // Exceptions from finishAll, such as the stack never having been created, are logged
        // instead of propagating.
        try {
            finishAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
