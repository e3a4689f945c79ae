/*
 * Persists a module's plate list and the user's chosen plates as Gson JSON through TMSharedP. Each
 * value is keyed by a prefix plus the module type, so every module keeps separate entries.
 * saveAllChannel writes at once, while saveMyChannel writes only when its Observable is
 * subscribed. getChannelWarp reads both back and splits the plates into the user's list and the
 * recommended list.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;

/**
 * 栏目管理: the plates of a module (type, e.g. "video") and the user's own order of them, kept
 * locally.
 */
public class ChannelUtils {

    private static final String SP_NAME = "live_xm_channel";
    /**
     * Key prefixes; the module type is appended, so type "video" gives keys such as
     * all_channel_video.
     */
    private static final String ALL_CHANNEL = "all_channel_";
    private static final String MY_CHANNEL = "my_channel_";

    /**
     * 本地保存所有栏目
     */
    public static void saveAllChannel(Context context, List<VideoCategory> allChannel, String type) {
        TMSharedP.putString(context, SP_NAME, ALL_CHANNEL + type, new Gson().toJson(allChannel));
    }

    /**
     * 保存我的栏目, when subscribed.
     */
    public static Observable<Boolean> saveMyChannel(Context context, List<VideoCategory> myChannel, String type) {
        return Observable.create(emitter -> {
            // Runs on whatever scheduler the subscriber picks; it emits true once after the write
            // and then completes.
            TMSharedP.putString(context, SP_NAME, MY_CHANNEL + type, new Gson().toJson(myChannel));
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    /**
     * The user's plates and the others: the saved order of the plates that still exist, then every
     * plate not saved yet; all plates are the user's until an order is saved. The plates are the
     * given ones, else the saved ones.
     */
    public static ChannelWarp getChannelWarp(Context context, String type, List<VideoCategory> allChannel) {
        ChannelWarp channelWarp = new ChannelWarp();
        channelWarp.myChannel = new ArrayList<>();
        channelWarp.recommendChannel = new ArrayList<>();
        Gson gson = new Gson();
        List<VideoCategory> all = allChannel;
        // Plates given by the caller take priority; the saved full list is read only when none are
        // passed.
        if (all == null) {
            VideoCategory[] saved = gson.fromJson(TMSharedP.getString(context, SP_NAME, ALL_CHANNEL + type), VideoCategory[].class);
            // If nothing parses, an empty list stands in, so the loops below simply find nothing.
            all = saved == null ? new ArrayList<>() : Arrays.asList(saved);
        }
        VideoCategory[] mine = gson.fromJson(TMSharedP.getString(context, SP_NAME, MY_CHANNEL + type), VideoCategory[].class);
        // With no saved order yet, every plate belongs to the user and none is recommended.
        if (mine == null) {
            channelWarp.myChannel.addAll(all);
            return channelWarp;
        }
        Set<Integer> shown = new HashSet<>();
        // The outer loop walks the saved order, so the user's order is kept, but the fresh plate
        // objects from all are the ones added. The set drops repeated ids. Example: saved [3,1]
        // and all [1,2,3] give mine [3,1] and recommended [2].
        for (VideoCategory saved : mine) {
            for (VideoCategory category : all) {
                if (category.getPlate_id() == saved.getPlate_id() && shown.add(category.getPlate_id())) {
                    channelWarp.myChannel.add(category);
                }
            }
        }
        // Recommended plates keep their order from all; a plate counts here only when its id was
        // not placed above.
        for (VideoCategory category : all) {
            if (!shown.contains(category.getPlate_id())) {
                channelWarp.recommendChannel.add(category);
            }
        }
        // If none of the saved plates exist any more, all plates move to the user's list so that
        // it is not left empty while plates exist.
        if (channelWarp.myChannel.isEmpty()) {
            channelWarp.myChannel.addAll(channelWarp.recommendChannel);
            channelWarp.recommendChannel.clear();
        }
        return channelWarp;
    }
}
