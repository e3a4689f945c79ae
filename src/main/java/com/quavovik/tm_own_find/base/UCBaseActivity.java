package com.quavovik.tm_own_find.base;

/**
 * 页面基类，同用户中心的 UCBaseActivity（主题色、标题栏）
 */
public class UCBaseActivity extends com.pelnelix.ventures.usercenter.base.UCBaseActivity {
}
