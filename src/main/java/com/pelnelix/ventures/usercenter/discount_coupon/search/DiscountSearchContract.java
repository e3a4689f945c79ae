/*
 * Splits the discount search screen into two parts. The View exposes the hot-word and history
 * FlowLayouts and shows or hides the history and result areas. The Presenter fills them.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import com.cy.cyflowlayoutlibrary.FlowLayout;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;

/**
 * 优惠券搜索：热词、搜索历史、输入联想、搜索结果
 */
public interface DiscountSearchContract {

    interface View {
        FlowLayout getHotSearchFlowLayout();

        FlowLayout getSearchHistoryFlowLayout();

        void hideSearchHistory();

        void showSearchHistory();

        void setSearchIndexAdapter(DiscountSearchIndexAdapter discountSearchIndexAdapter);

        void setSearchResultAdapter(DiscountCardAdapter discountCardAdapter);

        void showResult();

        // 把搜索词写进输入框
        void setEditShow(String name);
    }

    /**
     * DiscountSearchPresenter attaches both adapters to the View only in start, so start comes
     * before the other calls.
     */
    interface Presenter {
        void start();

        void goSearch(String keyword);

        void searchIndex(String keyword);

        void clearSearch();

        void refreshHistory();
    }
}
