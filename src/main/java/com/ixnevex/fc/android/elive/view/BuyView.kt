/*
 * Shows queued "正在去买" messages one at a time, sliding each one in from the left and hiding it
 * after a delay. addUser appends a message and posts LoopTask when no round is running. Each
 * LoopTask run shows the first message, starts the enter animation, schedules the next run and
 * removes that message. When the queue is empty it clears mIsLoop, so the next addUser starts a
 * new cycle. When the enter animation ends it posts DismissTask, which sets the view GONE.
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

class BuyView : AppCompatTextView {
    private val ENTER_ANIMATION_DURATION = 200L//动画进入时间
    private val DISMISS_DURATION = 2000L//显示时间
    /**
     * 2200 ms: a 200 ms entrance plus 2000 ms on screen, so the next message is due just as the
     * previous one is hidden.
     */
    private val LOOP_DURATION = DISMISS_DURATION + 200L//下一轮显示时间
    private var mEnterAnimator: ValueAnimator? = null
    /**
     * The resting start margin is read from the layout params on the first entrance, and every
     * entrance animates back to it.
     */
    private var mMarginStart = 0
    private var mIsLoop = false//是否正在循环显示
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the view, so every
     * posted task runs on that thread.
     */
    private val mDismissHandler = Handler()//移除界面handler
    private val mLoopHandler = Handler()//循环显示handler
    private val mLoopTask = LoopTask()//循环显示
    private val mQueue = CopyOnWriteArrayList<String>()//循环显示队列
    private val mDismissTask = DismissTask()//移除界面Runner

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * 添加用户到队列
     */
    fun addUser(userName: String?) {
        // A null or empty name leaves only the suffix text.
        mQueue.add(String.format("%s正在去买", if (userName.isNullOrEmpty()) "" else userName))
        if (!mIsLoop) {
            mLoopHandler.removeCallbacksAndMessages(null)
            mLoopHandler.post(mLoopTask)
            mIsLoop = true
        }
    }

    /**
     * 循环显示
     */
    private inner class LoopTask : Runnable {
        override fun run() {
            if (mQueue.size > 0) {
                text = mQueue[0]
                this@BuyView.enter()
                this@BuyView.loop()
                mQueue.removeAt(0)
            } else {
                mIsLoop = false
            }
        }
    }

    /**
     * 循环间隔时间
     */
    private fun loop() {
        mLoopHandler.postDelayed(mLoopTask, LOOP_DURATION)
    }

    /**
     * View从左往右进入动画
     */
    private fun enter() {
        visibility = View.VISIBLE
        // If the next round runs before the previous message's pending hide, dropping that hide
        // keeps this message visible.
        mDismissHandler.removeCallbacksAndMessages(null)
        if (mEnterAnimator != null) {
            mEnterAnimator!!.cancel()
            mEnterAnimator = null
        }
        if (mMarginStart == 0) {
            val marginLayoutParams = this.layoutParams as? ViewGroup.MarginLayoutParams
            mMarginStart = marginLayoutParams?.marginStart ?: 0
        }
        // marginStart goes from fully off-screen to its resting value: a width of 300 and a margin
        // of 20 animate from -320 to 20 over 200 ms.
        val animator = ValueAnimator.ofInt(-this.width - mMarginStart, mMarginStart)
        animator.addUpdateListener { animation ->
            val marginLayoutParams = this.layoutParams as? ViewGroup.MarginLayoutParams

            marginLayoutParams?.marginStart = animation?.animatedValue as Int

            this.layoutParams = marginLayoutParams
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            // The hide is scheduled only after the entrance finishes, so each message stays fully
            // visible for 2000 ms.
            override fun onAnimationEnd(animation: Animator?) = mDismissHandler.removeCallbacksAndMessages(null).also { mDismissHandler.postDelayed(mDismissTask, DISMISS_DURATION) }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        })
        animator.duration = ENTER_ANIMATION_DURATION
        animator.interpolator = LinearInterpolator()
        mEnterAnimator = animator
        mEnterAnimator?.start()

    }


    /**
     * Drops the animation and any pending hide and loop tasks, so none of them runs after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        if (mEnterAnimator != null) {
            mEnterAnimator!!.cancel()
        }
        mDismissHandler.removeCallbacksAndMessages(null)
        mLoopHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    /**
     * 移除界面Runnable
     */
    private inner class DismissTask : Runnable {
        override fun run() {
            visibility = View.GONE
        }
    }
}
