/*
 * A QoS record stamped with wall-clock time when it is created. It carries an event id and one
 * parameter map, which both params and attributes point to.
 */
package com.qiniu.droid.rtc.qos;

import com.qiniu.droid.rtc.engine.RtcError;

import java.util.HashMap;
import java.util.Map;

/**
 * One QoS record: time, event number and parameters
 */
public class EventItem {
    public long timestamp;
    public int eventId;
    public Map<String, Object> params = new HashMap<>();
    /**
     * The same Map as params: events read params, statistics jobs read attributes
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
     * Adds the result's error code and description
     */
    public EventItem(QosEventType type, RtcError error) {
        this(type);
        // A null error counts as success and gives result_code 0 with an empty message. A
        // successful error object also gets an empty message but keeps its own code.
        params.put("result_code", error == null ? 0 : error.getCode());
        params.put("error_message", error == null || error.isSuccess() ? "" : error.getMessage());
    }
}
