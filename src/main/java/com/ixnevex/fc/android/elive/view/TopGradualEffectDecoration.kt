/*
 * Fades RecyclerView content out toward the top edge. onDraw, which runs before the items are
 * drawn, opens an offscreen layer over the whole list. onDrawOver runs after the items, masks that
 * layer with a DST_IN gradient and restores it, so the two calls must pair up on each frame.
 */
package com.ixnevex.fc.android.elive.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.support.v7.widget.RecyclerView

class TopGradualEffectDecoration : RecyclerView.ItemDecoration() {
    //最后保存的layer id
    private var mLayerId :Int? = null

    private val mPaint: Paint

    //混合模式，DST_IN:绘图取交集的下层图像
    private val mXFermode: PorterDuffXfermode  = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    //线性渐变
    private val mLinearGradient: LinearGradient = LinearGradient(0.0f, 0f, 0f, 100f, intArrayOf(Color.TRANSPARENT, Color.BLACK), null, Shader.TileMode.CLAMP)

    init{
        mPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Skipped until onDraw has saved a layer.
        mLayerId?.run {
            val layerId:Int = this
            mPaint.apply {
                xfermode = mXFermode
                shader = mLinearGradient
            }

            c?.drawRect(0f, 0f, parent?.right?.toFloat() ?: 0f, 200f, mPaint)

            mPaint.apply {
                //将混合模式置空，防止污染到其他内容
                xfermode = null
            }

            c?.restoreToCount(layerId)
        }

    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        mLayerId = c?.saveLayer(0f, 0f, parent?.width?.toFloat() ?: 0f, parent?.height?.toFloat() ?: 0f, mPaint)
    }
}
