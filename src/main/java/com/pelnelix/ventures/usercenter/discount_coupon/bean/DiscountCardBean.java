/*
 * Holds one coupon product card as read-only fields: names, both prices kept as text, links, a sku
 * id and a list of display tags.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券商品卡片：原价和券面额是数字文本，券后价由两者相减得出
 */
public class DiscountCardBean {

    private String goodsName;
    private String shopName;
    private String normalPrice;
    private String couponPrice;
    private String imageUrl;
    private String goodsUrl;
    private int skuId;
    private List<DiscountTagBean> tagBeans = new ArrayList<>();

    public String getGoodsName() {
        return goodsName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public int getSkuId() {
        return skuId;
    }

    public List<DiscountTagBean> getTagBeans() {
        // When the field is null this returns a new empty list each time, so callers never get
        // null, but anything added to that list is lost.
        return tagBeans == null ? new ArrayList<DiscountTagBean>() : tagBeans;
    }
}
