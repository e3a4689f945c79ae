package com.ixnevex.fc.android.elive.view

/**
 * 圆形裁剪，与音乐播放器的同一个
 */
typealias CropCircleTransformation = com.ixnevex.fc.musicplayer.util.CropCircleTransformation
