/*
 * Loads url into the ImageView with Glide, using a RequestManager picked from with so the request
 * is tied to that Fragment, activity or context; any other value falls back to the view itself.
 */
package org.quavetor.lib.utils.extends_

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 加载图片：with 为 Fragment、FragmentActivity 或 Context；isRond 为圆形（radius 大于 0 时为圆角）；
 * showGif 为 false 时只取第一帧
 */
fun ImageView.loadImage(with: Any, url: String?, placeholder: Int = 0, isRond: Boolean = false, radius: Int = 0, showGif: Boolean = false) {
    val manager: RequestManager = when (with) {
        is Fragment -> Glide.with(with)
        is FragmentActivity -> Glide.with(with)
        is Context -> Glide.with(with)
        else -> Glide.with(this)
    }
    // A placeholder of 0 means none; otherwise the same resource shows while loading and on
    // failure.
    var options = if (placeholder != 0) RequestOptions().placeholder(placeholder).error(placeholder) else RequestOptions()
    if (isRond) {
        options = if (radius > 0) options.transform(RoundedCorners(radius)) else options.circleCrop()
    }
    // asBitmap decodes a still image, so an animated GIF shows only its first frame.
    val request = if (showGif) manager.load(url) else manager.asBitmap().load(url)
    request.apply(options).into(this)
}
