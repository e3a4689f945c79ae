/*
 * View receives the list adapter and a call to stop refreshing. Presenter takes the category id
 * and the sort order, and starts, refreshes or loads more.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;

/**
 * 优惠券商品列表
 */
public interface DiscountNormalContract {

    interface View {
        void setAdapter(DiscountCardAdapter discountCardAdapter);

        void stopRefresh();
    }

    interface Presenter {
        // 分类 id
        void setId(int id);

        void start();

        void refresh();

        void loadMore();

        // 1 综合，2 价格从低到高，3 价格从高到低
        void setOrderType(int type);
    }
}
