/*
 * Keeps the search history in an in-memory list that mirrors a JSON array in preferences.
 * loadRecord replaces the list from storage, and add2Cache changes only memory, so save has to
 * follow for the change to persist. clear empties both at once. Every access locks the list,
 * because loadRecord runs on whatever thread subscribes, and callers only ever get copies.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * The search history: newest first, each keyword once, kept in the shared preferences.
 */
public class SearchRecorder {

    private static final String SP_NAME = "tm_qing_news_search";
    private static final String RECORD = "record";
    /**
     * At most ten keywords are kept; older ones drop off the end.
     */
    private static final int MAX = 10;

    private final List<String> mCache = new ArrayList<>();

    private SearchRecorder() {
    }

    private static class SingletonHolder {
        private static final SearchRecorder INSTANCE = new SearchRecorder();
    }

    public static SearchRecorder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<List<String>> loadRecord(Context context) {
        // Nothing is read until subscription. Malformed stored JSON makes the observable fail, and
        // an empty value, as clear writes, gives an empty list.
        return Observable.fromCallable(() -> {
            String json = TMSharedP.getString(context, SP_NAME, RECORD);
            String[] records = json == null || json.isEmpty() ? null : new Gson().fromJson(json, String[].class);
            synchronized (mCache) {
                mCache.clear();
                if (records != null) {
                    mCache.addAll(Arrays.asList(records));
                }
                return new ArrayList<>(mCache);
            }
        });
    }

    public void add2Cache(String keyword) {
        synchronized (mCache) {
            // Removing first keeps each keyword once: adding b to [a, b, c] gives [b, a, c]. An
            // eleventh distinct keyword pushes out the oldest.
            mCache.remove(keyword);
            mCache.add(0, keyword);
            while (mCache.size() > MAX) {
                mCache.remove(mCache.size() - 1);
            }
        }
    }

    public void save(Context context) {
        synchronized (mCache) {
            TMSharedP.putString(context, SP_NAME, RECORD, new Gson().toJson(mCache));
        }
    }

    public void clear(Context context) {
        synchronized (mCache) {
            mCache.clear();
        }
        TMSharedP.putString(context, SP_NAME, RECORD, "");
    }

    public List<String> getCache() {
        synchronized (mCache) {
            return new ArrayList<>(mCache);
        }
    }
}
