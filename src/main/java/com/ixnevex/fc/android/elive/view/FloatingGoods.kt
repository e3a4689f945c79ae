/*
 * Shows one live-stream product card (image, name, price) whose header has one of two styles, and
 * opens the product's external page from its buy button. setRecommendGoods and setGoods both store
 * the goods in mLiveGoods, make the card visible and fill the shared fields through setGoodsInfo.
 * Both then replay the grow-in animation. The buy click reads mLiveGoods when it is clicked, so it
 * acts on the goods set last. Only hideAll forgets the stored goods; hideGoods just hides the
 * card.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.pelnelix.ventures.devkit.web.H5Activity
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.elive_anchor_recommend.*

/**
 * Function:推荐商品view
 */
class FloatingGoods : FrameLayout, LayoutContainer {

    private var mOnBuyListener: (() -> Unit)? = null
    private var mLiveGoods: LiveGoods? = null

    // Grows the card from 20% to full size about its top-left corner over 500 ms, and fillAfter
    // keeps the final scale. Being lazy, this one instance is reused by every set call.
    private val mAnimation: ScaleAnimation by lazy {
        ScaleAnimation(0.2F, 1.0F, 0.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F).apply {
            duration = 500
            fillAfter = true
            repeatCount = 0
        }
    }

    // Returning this lets the synthetic properties such as buy_now and tv_title be found among
    // this view's own children.
    override val containerView: View?
        get() = this

    constructor(context: Context) : super(context) {
        initViews(context)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }


    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.elive_anchor_recommend, this@FloatingGoods, true)
        // Does nothing until goods are set, or when their external URL is null or empty. Otherwise
        // the buy listener fires before the page opens; it here is the clicked view.
        buy_now.setOnClickListener {
            mLiveGoods?.run {
                if (!TextUtils.isEmpty(goodsExternalUrl)) {
                    mOnBuyListener?.invoke()
                    H5Activity.start(it.context, goodsExternalUrl)
                }
            }
        }
    }

    fun setBuyNowListener(listener: () -> Unit) {
        mOnBuyListener = listener
    }

    /**
     * 设置推荐商品信息
     */
    fun setRecommendGoods(goods: LiveGoods) {
        visibility = View.VISIBLE
        mLiveGoods = goods

        icon.visibility = View.VISIBLE
        tv_title_tag.visibility = View.GONE
        tv_title.text = "主播推荐"

        setGoodsInfo(goods)

        startAnimation(mAnimation)
    }

    fun setGoods(goods: LiveGoods, tagName: String, title: String) {
        visibility = View.VISIBLE
        mLiveGoods = goods
        icon.visibility = View.GONE
        tv_title_tag.visibility = View.VISIBLE

        tv_title.text = title
        tv_title_tag.text = tagName

        setGoodsInfo(goods)

        startAnimation(mAnimation)
    }

    val showGoods: LiveGoods? get() = mLiveGoods


    // Hides only when the id matches the shown goods, and a null id does nothing. mLiveGoods is
    // kept, so showGoods still returns those goods afterwards.
    fun hideGoods(id: Long?) {
        if (id != null) {
            if (mLiveGoods?.id == id) {
                visibility = View.GONE
            }
        }
    }

    fun hideAll() {
        visibility = View.GONE
        mLiveGoods = null
    }

    private fun setGoodsInfo(goods: LiveGoods) {
        Glide.with(this)
                .load(goods.goodsImg)
                .into(goods_pic)
        title.text = goods.goodsName
        // For example, a price of 9.9 shows as ¥9.9, using the value's string form.
        new_price.text = String.format("¥%s", goods.price)
    }
}
