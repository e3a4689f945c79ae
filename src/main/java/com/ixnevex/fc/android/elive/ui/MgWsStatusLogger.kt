/*
 * Callback that logs each WsStatus it receives, prefixed "mgWs status", at debug level under the
 * LiveMainFragment tag.
 */
package com.ixnevex.fc.android.elive.ui

import com.ixnevex.fc.android.elive.utils.LogUtils
import com.ixnevex.fc.android.elive.ws.WsStatus

internal object MgWsStatusLogger : Function1<WsStatus, Unit> {
    override fun invoke(it: WsStatus) {
        LogUtils.d("LiveMainFragment", "mgWs status $it")
    }
}
