/*
 * Holds only the click callback for category titles, which receives the clicked position.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.home;

/**
 * 优惠券首页
 */
public interface DiscountHomeContract {

    /**
     * 分类标题被点击
     */
    interface TitleClickListener {
        void onTitleClickListener(int position);
    }
}
