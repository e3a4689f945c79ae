/*
 * Immutable pair of a layer's QNTrackProfile and its ssrc, both fixed at construction; ssrc is a
 * boxed Long, so callers must allow for null.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNTrackProfile;

/**
 * One layer of encoded stream sent by a local video track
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
