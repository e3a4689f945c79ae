package com.ixnevex.fc.android.elive.view

/**
 * Circle crop, the same as the music player's
 */
typealias CropCircleTransformation = com.ixnevex.fc.musicplayer.util.CropCircleTransformation
