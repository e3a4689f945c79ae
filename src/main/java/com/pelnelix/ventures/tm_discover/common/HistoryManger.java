package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;

import com.pelnelix.ventures.tm_discover.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页“最近使用”的服务：列表里显示的记录行（getCache），清空时连同本机保存的记录一起删除
 */
public class HistoryManger {

    private static final String FILE = "tm_discover_history";

    private static HistoryManger instance;

    private final List<Plates.Service> cache = new ArrayList<>();

    public static synchronized HistoryManger getInstance() {
        if (instance == null) {
            instance = new HistoryManger();
        }
        return instance;
    }

    public List<Plates.Service> getCache() {
        return cache;
    }

    public void clearHistory(Context context) {
        cache.clear();
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void destroy() {
        cache.clear();
        synchronized (HistoryManger.class) {
            instance = null;
        }
    }
}
