package com.quavovik.tm_new_time.entrance;

/**
 * 页面间传参的键，同 tm_own_find 的 TMUCConstant
 */
public class TMUCConstant extends com.quavovik.tm_own_find.config.TMUCConstant {
}
