/*
 * A plain holder of one category title's name.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

/**
 * 优惠券分类标题
 */
public class DiscountTitleBean {

    private String name;

    public String getName() {
        return name;
    }
}
