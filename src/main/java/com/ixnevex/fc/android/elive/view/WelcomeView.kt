/*
 * Plays queued "user entered the room" messages one at a time, each sliding in from the left and
 * hiding two seconds later. addUser appends to mQueue and starts the loop once. mLoopTask then
 * takes the oldest message, plays it through enter and reposts itself every 2200 ms, and it keeps
 * ticking even when the queue is empty. mIsLoop keeps a second loop from starting, and detaching
 * stops the loop, the slide and any pending hide.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Function:欢迎用户进入直播间
 */
class WelcomeView : AppCompatTextView {

    private val ENTER_ANIMATION_DURATION: Long = 200
    private val DISMISS_DURATION: Long = 2000
    /**
     * A 200 ms slide plus 2000 ms on screen, so one message's hide and the next tick fall at about
     * the same time.
     */
    private val LOOP_DURATION: Long = 2200
    private val mDismissHandler = Handler()
    private val mLoopHandler = Handler()
    private var mIsLoop = false
    // 取出队列中的下一条欢迎语播放，并安排下一轮
    private val mLoopTask = Runnable {
        if (mQueue.isNotEmpty()) {
            text = mQueue.removeAt(0)
            enter()
        }
        loop()
    }
    private val mDismissTask = Runnable { visibility = View.GONE }
    private var mEnterAnimator: ValueAnimator? = null
    private var mMarginStart: Int = 0
    /**
     * Removing at index 0 gives first-in, first-out order.
     */
    internal val mQueue = CopyOnWriteArrayList<String>()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun addUser(userName: String?) {
        // A null name is formatted as an empty string, which leaves only the fixed suffix.
        val showMessage = String.format("%s进入了直播间", if (userName == null) "" else userName)
        mQueue.add(showMessage)
        if (!mIsLoop) {
            mLoopHandler.removeCallbacksAndMessages(null)
            mLoopHandler.post(mLoopTask)
            mIsLoop = true
        }
    }

    internal fun loop() {
        mLoopHandler.postDelayed(mLoopTask, LOOP_DURATION)
    }

    /**
     * 从左侧滑入，结束后延时隐藏
     */
    internal fun enter() {
        visibility = View.VISIBLE
        mDismissHandler.removeCallbacksAndMessages(null)
        mEnterAnimator?.cancel()
        mEnterAnimator = null
        // A zero margin is read again on every call, so once a non-zero start margin is captured
        // it is kept for later slides.
        if (mMarginStart == 0) {
            mMarginStart = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        }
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


    /**
     * Removes all pending hides and loop ticks and clears mIsLoop, so a later addUser restarts the
     * loop.
     */
    override fun onDetachedFromWindow() {
        // Cancelling runs the animator's end callback, which posts a hide; clearing the handler
        // after it removes that hide too.
        mEnterAnimator?.cancel()
        mDismissHandler.removeCallbacksAndMessages(null)
        mLoopHandler.removeCallbacksAndMessages(null)
        mIsLoop = false
        super.onDetachedFromWindow()
    }
}
