package com.ixnevex.fc.musicplayer.util;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation that crops the picture to a circle; Glide's own CircleCrop does the work.
 */
public class CropCircleTransformation extends CircleCrop {
}
