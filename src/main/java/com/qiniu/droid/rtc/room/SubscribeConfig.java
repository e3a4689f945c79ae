/*
 * Per-layer subscription state for a remote track: a fixed profile plus a chosen flag and a
 * maintain flag that change together.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNTrackProfile;

/**
 * One layer of a remote track that can be subscribed to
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
     * The chosen layer stays subscribed as chosen, not switched automatically with the network
     */
    void setChooseToSub(boolean chooseToSub) {
        this.chooseToSub = chooseToSub;
        this.maintainLayer = chooseToSub;
    }

    public boolean isMaintainLayer() {
        return maintainLayer;
    }
}
