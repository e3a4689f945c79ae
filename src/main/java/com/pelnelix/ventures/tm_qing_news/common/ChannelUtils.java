/*
 * Stores the full column list and the user's own ordered columns as JSON strings in one
 * shared-preferences file. From them it rebuilds the split between columns shown on the home bar
 * and columns offered as recommendations. The full list is written by saveAllChannel, and the
 * user's list only when the Observable from saveMyChannel is subscribed. getChannelWarp reads both
 * strings on each call and matches columns by plateId.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 栏目管理
 */
public class ChannelUtils {
    /**
     * Minimum number of columns given to my channels when there is no saved order, or when the
     * saved order leaves nothing.
     */
    private static final int SHOW_NUM = 8;//首页栏目的个数

    private static final String SP_NAME = "tm_qing_news_channel";
    private static final String ALL_CHANNEL = "all_channel";
    private static final String MY_CHANNEL = "my_channel";

    /**
     * 本地保存所有栏目
     */
    public static void saveAllChannel(Context context, List<PCategory.Category> allChannel) {
        String channelStr = new Gson().toJson(allChannel);
        TMSharedP.putString(context, SP_NAME, ALL_CHANNEL, channelStr);
    }

    /**
     * 保存我的栏目
     */
    public static Observable<Boolean> saveMyChannel(Context context, List<PCategory.Category> myChannel) {
        // Nothing is written until the Observable is subscribed; it emits true after the write.
        return Observable.create(emitter -> {
            String channelStr = new Gson().toJson(myChannel);
            TMSharedP.putString(context, SP_NAME, MY_CHANNEL, channelStr);
            emitter.onNext(true);
        });
    }

    public static List<PCategory.Category> getMyChannel(Context context){
        String myChannelStr = TMSharedP.getString(context, SP_NAME, MY_CHANNEL);
        PCategory.Category[] categories = new Gson().fromJson(myChannelStr, PCategory.Category[].class);
        // Returns a fixed-size list backed by the parsed array, so callers cannot add or remove
        // entries.
        return Arrays.asList(categories);
    }

    /**
     * 对栏目进行封装，
     *
     * @param myChannelNum 首页展示的栏目数
     */
    public static ChannelWarp getChannelWarp(Context context,int myChannelNum) {
        ChannelWarp channelWarp = new ChannelWarp();
        String allChannelStr = TMSharedP.getString(context, SP_NAME, ALL_CHANNEL);
        String myChannelStr = TMSharedP.getString(context, SP_NAME, MY_CHANNEL);
        try {
            PCategory.Category[] allChannels = new Gson().fromJson(allChannelStr, PCategory.Category[].class);
            if (allChannels == null) {
                Logger.e("getWrapChannel, all channel error");
                return channelWarp;
            } else {
                PCategory.Category[] myChannels = new Gson().fromJson(myChannelStr, PCategory.Category[].class);
                // Clamped to the size of the full list so the fixed-prefix loop below cannot run
                // past the array.
                myChannelNum = myChannelNum >= allChannels.length ? allChannels.length : myChannelNum;
                if (myChannels == null) {//说明还没进行过排序，用户的栏目是默认值
                    channelWarp.myChannel = new ArrayList<>();
                    channelWarp.recommendChannel = new ArrayList<>();
                    List<PCategory.Category> allChannelList = Arrays.asList(allChannels); //全部的栏目
                    // With no saved order, the first max(myChannelNum, 8) columns are mine and the
                    // rest are recommended; 12 columns with myChannelNum 3 give 8 mine and 4
                    // recommended.
                    int showNum = Math.max(myChannelNum, SHOW_NUM);
                    if (allChannelList.size() <= showNum) {
                        channelWarp.myChannel.addAll(allChannelList);
                    } else {
                        channelWarp.myChannel.addAll(allChannelList.subList(0, showNum));
                        channelWarp.recommendChannel.addAll(allChannelList.subList(showNum, allChannelList.size()));
                    }
                } else {//说明用户进行过排序
                    List<PCategory.Category> myToday = new ArrayList<>();
                    SparseArray<PCategory.Category> todayMyChannel = new SparseArray<>();
                    // The first myChannelNum server columns always lead. Saved columns that still
                    // exist and are not already in that prefix follow in saved order. Columns
                    // dropped by the server vanish, and new ones go to recommendations. For
                    // example, all [1,2,3,4], myChannelNum 1 and saved [3,9,1] give mine [1,3] and
                    // recommended [2,4].
                    for (int i = 0; i < myChannelNum; i++) {
                        PCategory.Category category = allChannels[i];
                        myToday.add(category);
                        todayMyChannel.put(category.plateId, category);
                    }
                    SparseArray<PCategory.Category> allChannelMap = new SparseArray<>();
                    for (PCategory.Category category : allChannels) {
                        allChannelMap.put(category.plateId, category);
                    }
                    for (PCategory.Category category : myChannels) {
                        PCategory.Category temp = allChannelMap.get(category.plateId);
                        if (null != temp && todayMyChannel.get(temp.plateId) == null) {
                            // 保存过的栏目仍然存在，且不在前面固定的栏目中
                            myToday.add(temp);
                        }
                    }
                    // Happens when myChannelNum is 0 and no saved column still exists; the default
                    // split's first columns are then used.
                    if (myToday.isEmpty()) {//出现myToday没数据的情况
                        int showNum = Math.max(myChannelNum, SHOW_NUM);
                        myToday.addAll(allChannels.length <= showNum ? Arrays.asList(allChannels) : Arrays.asList(allChannels).subList(0, showNum));
                    }

                    // Recommendations keep server order and hold every column whose plateId is not
                    // among my channels.
                    List<PCategory.Category> recommendToday = new ArrayList<>();
                    SparseArray<PCategory.Category> todayCommendChannelMap = new SparseArray<>();
                    for (PCategory.Category item : myToday) {
                        todayCommendChannelMap.put(item.plateId, item);
                    }
                    for (PCategory.Category item : allChannels) {
                        if (todayCommendChannelMap.get(item.plateId) == null) {
                            recommendToday.add(item);
                        }
                    }
                    channelWarp.myChannel = myToday;
                    channelWarp.recommendChannel = recommendToday;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelWarp;
    }
}
