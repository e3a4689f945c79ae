/*
 * Holds one process-wide, in-memory list of recently used services. getInstance creates the list
 * when it is first needed, and destroy drops it.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;

import com.pelnelix.ventures.tm_discover.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页“最近使用”的服务：列表里显示的记录行（getCache），只在内存里，不存到本机
 */
public class HistoryManger {

    private static HistoryManger instance;

    private final List<Plates.Service> cache = new ArrayList<>();

    public static synchronized HistoryManger getInstance() {
        if (instance == null) {
            instance = new HistoryManger();
        }
        return instance;
    }

    public List<Plates.Service> getCache() {
        // Returns the live list, not a copy, so callers change the history by editing it directly.
        return cache;
    }

    public void clearHistory(Context context) {
        cache.clear();
    }

    public void destroy() {
        cache.clear();
        // After destroy, the next getInstance call builds a fresh, empty manager.
        synchronized (HistoryManger.class) {
            instance = null;
        }
    }
}
