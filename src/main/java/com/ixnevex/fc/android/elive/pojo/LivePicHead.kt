package com.ixnevex.fc.android.elive.pojo

/**
 * 图文直播列表的头部
 */
class LivePicHead : LiveInfoInterface
