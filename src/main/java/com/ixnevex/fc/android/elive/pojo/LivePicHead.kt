package com.ixnevex.fc.android.elive.pojo

/**
 * Header of the image-text live list
 */
class LivePicHead : LiveInfoInterface
