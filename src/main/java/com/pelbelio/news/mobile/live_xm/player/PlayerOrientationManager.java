/*
 * Process-wide registry of orientation listeners keyed by an integer index, so that registering a
 * listener disables all the others. getInstance creates the single instance lazily. The map is
 * also created lazily by whichever of getMap or putOrientation runs first. disableOtherState turns
 * every registered listener off but keeps them in the map.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.annotation.SuppressLint;
import android.view.OrientationEventListener;

import java.util.HashMap;
import java.util.Map;

public class PlayerOrientationManager {
    /**
     * 懒汉模式单例
     */
    public static PlayerOrientationManager instance;// 全局唯一资源(双锁定机制)

    /**
     * 全局唯一获取单例对象的方法
     */
    public static PlayerOrientationManager getInstance() {
        if (instance == null) {// 第一次锁定(仅创建对象时候锁定)
            synchronized (PlayerOrientationManager.class) {
                if (instance == null) {// 第二次锁定
                    // 注释:创建单例对象
                    instance = new PlayerOrientationManager();
                }
            }
        }
        return instance;
    }

    //存放全部Orientation的Map
    private Map<Integer, OrientationEventListener> mOrientationMap;

    @SuppressLint("UseSparseArrays")
    public Map<Integer, OrientationEventListener> getMap() {
        if (mOrientationMap == null) {
            mOrientationMap = new HashMap<>();
        }
        return mOrientationMap;
    }

    //更新Map监听，禁用其他旧页面的
    @SuppressLint("UseSparseArrays")
    public void putOrientation(int index, OrientationEventListener listener) {
        if (mOrientationMap == null) {
            mOrientationMap = new HashMap<>();
        }
        // Putting an existing index replaces its listener; the old one leaves the map without
        // being disabled here.
        mOrientationMap.put(index, listener);
        //逐个监听，禁用非本页面的旋转
        for (Map.Entry<Integer, OrientationEventListener> entry : mOrientationMap.entrySet()) {
            // The Integer key is unboxed, so this compares numbers, not references. The newly put
            // listener is not enabled here; the caller has to do that.
            if (entry.getKey() != index) {
                entry.getValue().disable();
            }
        }
    }

    //禁用全部
    public void disableOtherState() {
        // Nothing has been registered yet, so there is nothing to disable.
        if (mOrientationMap == null)  {
            return;
        }
        if (mOrientationMap.size() > 0){
            for (Map.Entry<Integer, OrientationEventListener> entry : mOrientationMap.entrySet()) {
                entry.getValue().disable();
            }
        }
    }

}
