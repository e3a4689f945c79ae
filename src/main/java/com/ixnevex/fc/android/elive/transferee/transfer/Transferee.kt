/*
 * Shows a list of pictures in a full-screen dialog holding a ViewPager. apply stores a
 * TransferConfig and show builds the pager, with one ImageView per address loaded through the
 * config's loader. Tapping any page dismisses the dialog.
 */
package com.ixnevex.fc.android.elive.transferee.transfer

import android.app.Dialog
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Picture viewer: swipe left and right through the pictures in a full-screen dialog, tap a picture to close
 */
class Transferee private constructor(private val context: Context) {

    private var mConfig: TransferConfig? = null

    fun apply(config: TransferConfig): Transferee {
        mConfig = config
        return this
    }

    fun show() {
        // show does nothing until apply has been called.
        val config = mConfig ?: return
        val urls = config.sourceUrlList
        val pager = ViewPager(context)
        val d = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            // Pages are the ImageViews themselves, returned by instantiateItem.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                // With no loader set the page stays blank.
                config.imageLoader?.showImage(urls[position], image)
                image.setOnClickListener { d.dismiss() }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // Set after the adapter so the count is known; ViewPager clamps an index outside the list
        // to the nearest page.
        pager.currentItem = config.nowThumbnailIndex
        d.setContentView(pager)
        d.show()
    }

    companion object {
        @JvmStatic
        fun getDefault(context: Context?): Transferee = Transferee(context!!)
    }
}
