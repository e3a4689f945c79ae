package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNTrackProfile;

/**
 * 本地视频轨道发出的一层编码流
 */
public class ProducerLayer {
    private final QNTrackProfile profile;
    private final Long ssrc;

    public ProducerLayer(QNTrackProfile profile, Long ssrc) {
        this.profile = profile;
        this.ssrc = ssrc;
    }

    public QNTrackProfile getProfile() {
        return profile;
    }

    public Long getSsrc() {
        return ssrc;
    }
}
