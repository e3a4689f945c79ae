package com.qiniu.droid.rtc.qos;

/**
 * 上报的种类：事件，或统计任务
 */
public enum QosReportType {
    EVENT, TASK
}
