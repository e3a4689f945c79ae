package com.pelnelix.ventures.usercenter.discount_coupon;

import com.pelnelix.ventures.base.TMFragment;

/**
 * 优惠券页面的基类 Fragment：跟随主题变化，点击交给 onClick(View)
 */
public class DiscountBaseFragment extends TMFragment {
}
