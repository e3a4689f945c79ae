package com.pelbelio.news.mobile.live_xm.util;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Round pictures (heads, logos): Glide's circle crop.
 */
public class CropCircleTransformation extends CircleCrop {
}
