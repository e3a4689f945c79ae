package com.ixnevex.fc.android.elive.pojo

/**
 * 直播详情列表（简介、图文）的条目
 */
interface LiveInfoInterface
