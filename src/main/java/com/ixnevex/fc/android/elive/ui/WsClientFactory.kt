/*
 * Zero-argument function returning a new WsClient each time it is invoked.
 */
package com.ixnevex.fc.android.elive.ui

import com.ixnevex.fc.android.elive.ws.WsClient

internal object WsClientFactory : Function0<WsClient> {
    override fun invoke(): WsClient = WsClient()
}
