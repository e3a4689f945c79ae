/*
 * Callback contract for the publish and subscribe connections: transport readiness with the local
 * id, and publish, unpublish, mute and publish-failure results as LocalTrackInfo lists. It also
 * carries subscribe and unsubscribe results as TrackConsumer lists, single and batched statistics
 * reports, raw remote media tracks, and errors inherited from ErrorCallback.
 */
package com.qiniu.droid.rtc.transport;

import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.engine.ErrorCallback;
import com.qiniu.droid.rtc.room.LocalTrackInfo;
import com.qiniu.droid.rtc.room.TrackConsumer;

import java.util.List;

import org.webrtc.MediaStreamTrack;

/**
 * Events of the publish and subscribe connections, called back on the connection's thread
 */
public interface EventCallback extends ErrorCallback {
    void onTransportReady(String localId);

    void onTracksPublished(List<LocalTrackInfo> tracks);

    void onTracksUnpublished(List<LocalTrackInfo> tracks);

    void onTracksMuted(List<LocalTrackInfo> tracks);

    void onPublishFailed(List<LocalTrackInfo> tracks);

    void onTracksSubscribed(List<TrackConsumer> tracks);

    void onTracksUnsubscribed(List<TrackConsumer> tracks);

    void onStatisticsReport(QNStatisticsReport report);

    void onStatisticsReports(List<QNStatisticsReport> reports);

    void onRemoteTrackAdded(String userId, MediaStreamTrack track);
}
