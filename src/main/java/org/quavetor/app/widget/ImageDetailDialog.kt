/*
 * A full-screen black dialog whose whole view tree is built in show: a ViewPager of ImageViews
 * loaded through Glide, with a counter text over the top centre. setImages must come before show,
 * because show reads the list and the starting position at that point, and each show rebuilds the
 * pager from the current values. Tapping any image dismisses the dialog.
 */
package org.quavetor.app.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import org.quavetor.app.R

/**
 * 大图浏览：左右滑动切换，显示“当前/总数”，点击图片关闭
 */
class ImageDetailDialog(private val activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private var images: List<String?> = emptyList()
    private var position = 0

    fun setImages(images: List<String?>, position: Int): ImageDetailDialog {
        this.images = images
        this.position = position
        return this
    }

    fun setCanSave(canSave: Boolean): ImageDetailDialog {
        return this
    }

    override fun show() {
        val root = FrameLayout(activity)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager(activity)
        val index = TextView(activity)
        index.setTextColor(Color.WHITE)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page is keyed by its own ImageView, which is what instantiateItem returns.
            override fun isViewFromObject(view: View, any: Any) = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(activity)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(activity).load(images[position]).placeholder(R.drawable.img_default).into(image)
                image.setOnClickListener { dismiss() }
                container.addView(image)
                return image
            }

            // Pages the pager drops are removed from the container, so only nearby pages stay
            // attached.
            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pager positions start at 0 while the counter starts at 1.
                index.text = "${position + 1}/${images.size}"
            }
        })
        pager.currentItem = position
        // Set directly for the starting page rather than through a page-change callback; position
        // 2 of 5 shows 3/5.
        index.text = "${position + 1}/${images.size}"
        root.addView(pager)
        // Added after the pager, so the counter is drawn over the images.
        root.addView(index, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        setContentView(root)
        super.show()
    }
}
