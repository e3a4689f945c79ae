package org.quavetor.lib.event

/**
 * 连接服务器失败
 */
class ConnectedFailedEvent
