/*
 * Slides a drawer in from the right edge over the main content, follows horizontal drags and
 * settles it open or closed. onFinishInflate takes child 0 as the content and child 1 as the
 * drawer, so two children are expected. The drawer's bounds live in the mDrawer* fields.
 * translationDrawer updates them during a drag and computeScroll during an OverScroller animation,
 * and onLayout reapplies them, so a relayout keeps the drawer where it is. onInterceptTouchEvent
 * decides when a gesture belongs to the drawer, and onTouchEvent then moves it and settles it on
 * release.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max

class DrawerLayout : FrameLayout {

    /**
     * Scales the touch slop, and is also the factor by which horizontal movement must exceed
     * vertical movement to count as a drag.
     */
    private val VERTICAL_SLOP = 1.2f// 竖直方向判定为滑动的误差

    private var mTouchSlop = 0

    private lateinit var mMainView: View// 内容View
    private lateinit var mRightDrawer: View// 侧边抽屉View

    private var mDrawerLeft = 0
    private var mDrawerTop = 0
    private var mDrawerRight = 0
    private var mDrawerBottom = 0

    private var mMaxVelocity = 0f
    private var mMinVelocity = 0f

    /**
     * The drawer's left edge at ACTION_DOWN, set only in onInterceptTouchEvent; drag offsets are
     * added to it.
     */
    private var mInitialDrawerLeft = 0
    private var mInitialMotionX = 0f
    private var mInitialMotionY = 0f

    private var mVelocityTracker: VelocityTracker? = null
    private lateinit var mScroller: OverScroller

    private var mActivePointerId = MotionEvent.INVALID_POINTER_ID

    private var mEnableDrag = true

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Quintic ease-out, (t - 1)^5 + 1: fast at the start and slow at the end; t = 0.5 gives
     * 0.96875.
     */
    private val sInterpolator = Interpolator { t ->
        var t = t
        t -= 1.0f
        t * t * t * t * t + 1.0f
    }

    private fun initView(context: Context) {
        val config = ViewConfiguration.get(context)
        // A scaled slop of 16 px becomes 19 px (19.2 truncated).
        mTouchSlop = (config.scaledTouchSlop * VERTICAL_SLOP).toInt()
        mMaxVelocity = config.scaledMaximumFlingVelocity.toFloat()
        mMinVelocity = config.scaledMinimumFlingVelocity.toFloat()
        mScroller = OverScroller(context, sInterpolator)
    }

    /**
     * 是否允许侧滑
     */
    fun setEnableDrag(enable: Boolean) {
        mEnableDrag = enable
    }

    /**
     * Zero marks an unset bound, so the first layout parks the drawer just past the right edge: a
     * width of 1080 and a drawer of 600 give 1080..1680.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val self = this
        val myWidth = self.width
        val myHeight = self.height
        val drawerWidth = mRightDrawer.measuredWidth
        if (mDrawerLeft == 0) {
            mDrawerLeft = myWidth
        }
        if (mDrawerTop == 0) {
            mDrawerTop = 0
        }
        if (mDrawerRight == 0) {
            mDrawerRight = myWidth + drawerWidth
        }
        if (mDrawerBottom == 0) {
            mDrawerBottom = myHeight
        }
        mRightDrawer.layout(mDrawerLeft, mDrawerTop, mDrawerRight, mDrawerBottom)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mMainView = getChildAt(0)
        mRightDrawer = getChildAt(1)
    }

    /**
     * Takes events for the drawer only for a horizontal drag or a touch beside an open drawer;
     * otherwise FrameLayout's result stands.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercept = super.onInterceptTouchEvent(ev)
        if (!mEnableDrag) {
            return intercept
        }
        val action = ev.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops the old velocity data and stops any running settle animation, so
            // it no longer moves the drawer.
            cancel()
            stopFling()
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker!!.addMovement(ev)
        when (action) {
            MotionEvent.ACTION_CANCEL -> {
                cancel()
                return intercept
            }
            MotionEvent.ACTION_UP -> {
                cancel()
                if (isOpen) {
                    val x = ev.x
                    val limitLeft = width - mRightDrawer.measuredWidth
                    // The strip left of an open drawer's full width; releasing there closes the
                    // drawer and consumes the event.
                    if (x >= 0 && x <= limitLeft) {
                        close()
                        return true
                    }
                }
                return intercept
            }
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                mInitialMotionX = x
                mInitialMotionY = y
                mInitialDrawerLeft = mRightDrawer.left
                mActivePointerId = ev.getPointerId(0)
                return intercept
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.x
                val y = ev.y
                val x_to_x = x - mInitialMotionX
                val y_to_y = y - mInitialMotionY
                // A drag must pass the slop and be mostly sideways: dx -30 and dy 10 with a slop
                // of 19 give 1000 > 361 and 30 > 12, so it qualifies.
                val isDraw = x_to_x * x_to_x + y_to_y * y_to_y > mTouchSlop * mTouchSlop && Math.abs(x_to_x) > Math.abs(y_to_y) * VERTICAL_SLOP
                if (isDraw) {
                    return if (x_to_x.toInt() < 0) {
                        // Leftward drags are taken only when the main view reports it can scroll
                        // in that direction.
                        mMainView.canScrollHorizontally(x_to_x.toInt())
                    } else {
                        if (isOpen) {
                            true
                        } else intercept
                    }
                } else {
                    // A touch beside an open drawer is taken even without a drag, so the content
                    // below does not receive it.
                    if (isOpen) {
                        val limitLeft = width - mRightDrawer.measuredWidth
                        if (x >= 0 && x <= limitLeft) {
                            return true
                        }
                    }
                }
                return intercept
            }
            else -> return intercept
        }
    }

    /**
     * Returns true for every event while dragging is enabled, so the rest of the gesture keeps
     * arriving here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!mEnableDrag) {
            return super.onTouchEvent(ev)
        }
        val action = ev.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {

            mActivePointerId = ev.getPointerId(0)
            cancel()
            stopFling()
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker!!.addMovement(ev)

        when (action) {
            MotionEvent.ACTION_UP -> {
                // Velocity in px per second, capped at the maximum fling velocity.
                mVelocityTracker!!.computeCurrentVelocity(1000, mMaxVelocity)
                val _vx = mVelocityTracker!!.getXVelocity(mActivePointerId)
                val vx = _vx.toInt()
                if (abs(vx) > mMaxVelocity) {
                    doFling(vx)
                } else {
                    val x_to_x = ev.x - mInitialMotionX
                    // The settle direction comes from the net displacement: ending left of the
                    // start opens the drawer, and anything else closes it.
                    val open = x_to_x < 0
                    log("startScroller -->ACTION_UP")
                    startScroller(open)
                }
                cancel()
            }
            MotionEvent.ACTION_MOVE -> {
                // Keeps ancestors from taking over once the drawer follows the finger.
                requestDisallowInterceptTouchEvent(true)
                val dx_to_x = ev.x - mInitialMotionX//mainview位移
                translationDrawer(dx_to_x.toInt())
            }
            MotionEvent.ACTION_CANCEL -> cancel()
        }
        return true
    }

    private fun cancel() {
        if (mVelocityTracker != null) {
            mVelocityTracker!!.recycle()
            mVelocityTracker = null
        }
    }

    private fun stopFling() {
        if (!mScroller.isFinished) {
            mScroller.abortAnimation()
        }
    }

    private fun doFling(velocity: Int) {
        log("doFling")
        val width = width
        val left = mRightDrawer.left
        val right = width - mRightDrawer.width
        // The fling stays between fully open (width minus the drawer width) and fully hidden
        // (width).
        mScroller.fling(left, 0, velocity, 0, right, width, 0, 0)
    }

    private fun startScroller(open: Boolean) {
        log("startScroller")
        val width = width
        val left = mRightDrawer.left
        // Distance to the target: a width of 1080, a drawer of 600 and a left edge of 880 give
        // -400 to open (target 480) or 200 to close (target 1080).
        val dx = if (open) {
            width - mRightDrawer.width - left
        } else {
            width - left
        }
        mScroller.startScroll(left, 0, dx, 0, 400)
        // Starts the computeScroll cycle that moves the drawer.
        postInvalidate()
    }

    private fun log(msg: String) {
        Log.d("DrawerLayout", msg)
    }

    fun open() {
        if (!isOpen) {
            log("startScroller -->open")
            startScroller(true)
        }
    }

    fun close() {
        if (isOpen) {
            log("startScroller -->close")
            startScroller(false)
        }
    }

    /**
     * Any visible part of the drawer counts as open.
     */
    val isOpen: Boolean
        get() = mRightDrawer.left < width

    private fun translationDrawer(dx: Int) {
        log("translationDrawer")
        val myWidth = width
        val myHeight = height
        var l = mInitialDrawerLeft + dx
        // Clamps between the open and closed positions: with a width of 1080 and a drawer of 600,
        // a start of 1080 and dx -700 give 380, raised to 480; dx 50 gives 1130, lowered to 1080.
        l = max(myWidth - mRightDrawer.width, l)
        l = Math.min(l, myWidth)
        // Stored so that a relayout keeps the dragged position.
        mDrawerLeft = l
        mDrawerTop = 0
        mDrawerRight = mRightDrawer.width + l
        mDrawerBottom = myHeight
        mRightDrawer.layout(l, 0, l + mRightDrawer.width, myHeight)
    }


    /**
     * Each frame while the scroller runs, lays the drawer out at its current x and requests
     * another frame until the scroll ends.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            val l = mScroller.currX
            mDrawerLeft = l
            mDrawerTop = 0
            mDrawerRight = mRightDrawer.width + l
            mDrawerBottom = height
            mRightDrawer.layout(l, 0, l + mRightDrawer.width, height)

            postInvalidate()
        }
    }

}
