/*
 * Shows a single welcome line that slides in from the left by animating the view's start margin,
 * then hides itself two seconds later. Each show replaces the text and restarts the cycle. The
 * running slide and any pending hide are dropped first, so only the latest message's timer can
 * hide the view. Detaching stops both.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

/**
 * Function:欢迎用户进入直播间
 */
class WelcomeRoomView : AppCompatTextView {

    private val ENTER_ANIMATION_DURATION: Long = 400
    private val DISMISS_DURATION: Long = 2000
    private val mDismissHandler = Handler()
    private val mDismissTask = Runnable { visibility = View.GONE }
    private var mEnterAnimator: ValueAnimator? = null
    private var mMarginStart: Int = 0
    /**
     * Set only once the margin has been read from real MarginLayoutParams, so a later enter never
     * takes a mid-slide margin for the resting one.
     */
    private var mMarginStartRecorded: Boolean = false

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun show(welcomeStr: String?) {
        if (!TextUtils.isEmpty(welcomeStr)) {
            setText(welcomeStr)
            enter()
        }
    }

    /**
     * 从左侧滑入，结束后延时隐藏
     */
    private fun enter() {
        visibility = View.VISIBLE

        // Cancelling a started animator also runs its onAnimationEnd, which posts a hide; clearing
        // the handler right after removes that hide.
        mEnterAnimator?.cancel()
        mEnterAnimator = null
        mDismissHandler.removeCallbacksAndMessages(null)

        if (!mMarginStartRecorded) {
            val params = layoutParams as? ViewGroup.MarginLayoutParams
            mMarginStart = params?.marginStart ?: 0
            mMarginStartRecorded = params != null
        }
        // Starts one full width plus the margin off the left edge. For example, width 300 and
        // margin 16 slide from -316 to 16 in 400 ms; before layout, width is 0.
        mEnterAnimator = ValueAnimator.ofInt(-width - mMarginStart, mMarginStart).apply {
            addUpdateListener { animation ->
                layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply { marginStart = animation.animatedValue as Int }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    mDismissHandler.removeCallbacksAndMessages(null)
                    mDismissHandler.postDelayed(mDismissTask, DISMISS_DURATION)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            duration = ENTER_ANIMATION_DURATION
            interpolator = LinearInterpolator()
        }

        mEnterAnimator?.start()
    }


    override fun onDetachedFromWindow() {
        mEnterAnimator?.cancel()
        mDismissHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }
}
