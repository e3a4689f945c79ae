package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNTrackProfile;

/**
 * 远端轨道的一个可订阅层级
 */
public class SubscribeConfig {
    private final QNTrackProfile profile;
    private boolean chooseToSub;
    private boolean maintainLayer;

    public SubscribeConfig(QNTrackProfile profile) {
        this.profile = profile;
    }

    public QNTrackProfile getProfile() {
        return profile;
    }

    public boolean isChooseToSub() {
        return chooseToSub;
    }

    /**
     * 选中的层级按选定的保持订阅，不随网络自动切换
     */
    void setChooseToSub(boolean chooseToSub) {
        this.chooseToSub = chooseToSub;
        this.maintainLayer = chooseToSub;
    }

    public boolean isMaintainLayer() {
        return maintainLayer;
    }
}
