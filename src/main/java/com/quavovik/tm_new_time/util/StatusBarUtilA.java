package com.quavovik.tm_new_time.util;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 状态栏工具，同 TMStatusBarUtil
 */
public class StatusBarUtilA extends TMStatusBarUtil {
}
