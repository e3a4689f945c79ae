package com.ixnevex.fc.android.elive

import com.pelnelix.ventures.devkit.TmDevkit

object ELiveConstant {
    /**
     * 直播间聊天/图文的 WebSocket 地址，取自基础配置 fc_ws_host
     */
    val WS_URL: String
        get() = TmDevkit.getInstance().wsHost
}
