/*
 * Groups the bundle keys in nested classes; BundleParam holds the back-button flag.
 */
package com.quavovik.tm_own_find.config;

/**
 * 页面间传参的键
 */
public class TMUCConstant {

    public static class BundleParam {
        //是否展示返回按钮
        public static final String SHOW_BACK_BUTTON = "show_back_button";
    }
}
