/*
 * Loads pictures for the viewer through Glide bound to the application context, so loads are not
 * tied to any Activity's lifecycle. with() returns a new instance on every call.
 */
package com.ixnevex.fc.android.elive.transferee.loader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Image loading of the picture viewer (Glide)
 */
class GlideImageLoader private constructor(private val context: Context) {

    fun showImage(url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        @JvmStatic
        fun with(context: Context): GlideImageLoader = GlideImageLoader(context.applicationContext)
    }
}
