/*
 * Image view that plays a tinted loading animation as its background and starts or stops it as its
 * visibility changes. init runs in every constructor: it reads a theme color string through
 * TMSharedPUtil, tints the loading drawable and installs it as the background. Any exception, such
 * as a color string that Color.parseColor rejects, is swallowed, so the view keeps its default
 * look. start caches the background only if it casts to AnimationDrawable, so another background
 * leaves the cache null and neither method does anything.
 */
package com.ixnevex.fc.android.elive.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import com.ixnevex.fc.android.elive.R
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

class LoadingView : AppCompatImageView {

    private var mAnimationDrawable: AnimationDrawable? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    // Tints the loading animation with the app theme color; failures leave the default look
    private fun init(ctx: Context) {
       try {
           val parseColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(ctx));
           val drawable1 = ContextCompat.getDrawable(context, R.drawable.elive_loading_resouce)

           // mutate gives this view its own drawable state, so the tint does not change other
           // users of the same resource.
           drawable1?.mutate()?.let {
               val wrap = DrawableCompat.wrap(it)
               DrawableCompat.setTint(wrap,parseColor)
               setBackgroundDrawable(wrap)
           }
       }catch (e:Exception){

       }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun start() {
        if (mAnimationDrawable == null) {
            // The cast runs only while the cache is empty, so it is resolved once.
            mAnimationDrawable = background as? AnimationDrawable
        }
        mAnimationDrawable?.start()
    }

    private fun stop() {
        // Returns when nothing was ever started or the animation is already stopped.
        if (mAnimationDrawable == null || mAnimationDrawable?.isRunning == false) {
            return
        }
        mAnimationDrawable = background as? AnimationDrawable
        mAnimationDrawable?.stop()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != View.VISIBLE) {
            stop()
            return
        }
        start()
    }
}
