package com.qiniu.droid.rtc.qos;

import com.qiniu.droid.rtc.engine.RtcError;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条 QoS 记录：时间、事件编号和参数
 */
public class EventItem {
    public long timestamp;
    public int eventId;
    public Map<String, Object> params = new HashMap<>();
    /**
     * 与 params 是同一个 Map：事件读 params，统计任务读 attributes
     */
    public Map<String, Object> attributes = params;

    public EventItem(int eventId) {
        this.timestamp = System.currentTimeMillis();
        this.eventId = eventId;
    }

    public EventItem(QosEventType type) {
        this(type.getId());
    }

    /**
     * 带上结果的错误码和描述
     */
    public EventItem(QosEventType type, RtcError error) {
        this(type);
        params.put("result_code", error == null ? 0 : error.getCode());
        params.put("error_message", error == null || error.isSuccess() ? "" : error.getMessage());
    }
}
