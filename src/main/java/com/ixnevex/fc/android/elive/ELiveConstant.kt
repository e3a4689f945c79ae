/*
 * Reads the WebSocket host from the devkit singleton on every access and never caches it, so a
 * changed host is seen at once.
 */
package com.ixnevex.fc.android.elive

import com.pelnelix.ventures.devkit.TmDevkit

object ELiveConstant {
    /**
     * WebSocket address of the live room's chat/image-text, from the base config's fc_ws_host
     */
    val WS_URL: String
        get() = TmDevkit.getInstance().wsHost
}
