/*
 * Runs an action only once the fragment's initViews has finished.
 */
@file:JvmName("BaseListFragmentKt")

package org.quavetor.lib.ui

fun BaseListFragment<*>.initedRun(action: () -> Unit) {
    if (mInited) {
        action()
    }
}
