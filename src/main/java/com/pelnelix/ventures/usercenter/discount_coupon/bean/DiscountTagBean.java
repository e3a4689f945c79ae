/*
 * One tag on a product card, with its name and its colour kept as text.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

/**
 * 商品卡片上的标签：文字和颜色（"#RRGGBB"）
 */
public class DiscountTagBean {

    private String name;
    private String color;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
