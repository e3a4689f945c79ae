package com.pelnelix.ventures.violation.inquiry.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 状态栏工具，同 TMStatusBarUtil
 */
public class StatusBarUtil extends TMStatusBarUtil {
}
