package com.pelnelix.ventures.tm_ocr.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 状态栏工具，同 TMStatusBarUtil
 */
public class ToolUtil extends TMStatusBarUtil {
}
