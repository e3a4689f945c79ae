/*
 * Tags a QoS report as either a single event or a statistics job record.
 */
package com.qiniu.droid.rtc.qos;

/**
 * Kind of report: event, or statistics job
 */
public enum QosReportType {
    EVENT, TASK
}
