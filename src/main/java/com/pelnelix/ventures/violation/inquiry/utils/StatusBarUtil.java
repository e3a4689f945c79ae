package com.pelnelix.ventures.violation.inquiry.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * Status bar helper, the same as TMStatusBarUtil
 */
public class StatusBarUtil extends TMStatusBarUtil {
}
