/*
 * Floats short-lived heart images over the layout. Each startAnimation call adds one ImageView at
 * the bottom centre, above mBottomPadding. A two-second ValueAnimator then raises the heart,
 * drifts it sideways and fades it out, and finally removes it. The setters change the drawables,
 * padding, start delay and heart size. Because each heart reads these values when it is created, a
 * change affects only later hearts.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.Random

/**
 * Floating like hearts: each startAnimation floats a heart up from the bottom centre, removed after it fades out
 * upwards
 */
class MyBubbleView : FrameLayout {

    private val mRandom = Random()
    private var mDrawableList: List<Drawable> = emptyList()
    private var mBottomPadding = 0
    private var mAnimationDelay = 0
    /**
     * The default heart size is 60 by 60 pixels until setItemViewWH changes it.
     */
    private var mItemWidth = 60
    private var mItemHeight = 60

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setDrawableList(list: List<Drawable>) {
        mDrawableList = list
    }

    fun setBottomPadding(padding: Int) {
        mBottomPadding = padding
    }

    fun setAnimationDelay(delay: Int) {
        mAnimationDelay = delay
    }

    fun setItemViewWH(width: Int, height: Int) {
        mItemWidth = width
        mItemHeight = height
    }

    /**
     * @param kind 1 for an automatic heart (a random one), 2 for a user's like (the first one)
     */
    fun startAnimation(width: Int, height: Int, kind: Int) {
        // With no drawables there is nothing to show. With height at or below the padding, the
        // rise distance would be zero or negative.
        if (mDrawableList.isEmpty() || height <= mBottomPadding) {
            return
        }
        val heart = ImageView(context)
        // Kind 2 always takes the first drawable; any other value picks one at random.
        heart.setImageDrawable(if (kind == 2) mDrawableList[0] else mDrawableList[mRandom.nextInt(mDrawableList.size)])
        val params = LayoutParams(mItemWidth, mItemHeight, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        params.bottomMargin = mBottomPadding
        addView(heart, params)
        // Sideways drift ends within a quarter of the width either way. For example, width 400 and
        // nextFloat 0.9 give 0.4 * 400 / 2 = 80 pixels to the right.
        val drift = (mRandom.nextFloat() - 0.5f) * width / 2
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            startDelay = mAnimationDelay.toLong()
            addUpdateListener {
                val f = it.animatedValue as Float
                // The heart rises through the space above the padding, less one heart height. For
                // example, height 800, padding 100 and heart 60 end 640 pixels up at f = 1.
                heart.translationY = -f * (height - mBottomPadding - mItemHeight)
                heart.translationX = drift * f
                heart.alpha = 1 - f
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // This runs after the last frame, so each heart leaves the layout once it is
                    // fully transparent.
                    removeView(heart)
                }
            })
            start()
        }
    }
}
