/*
 * Tracks one remote user and the consumers of that user's tracks, keyed by track id. Lists of
 * consumers are merged in, removed, looked up, or used to update mute state and profiles, and the
 * stored instances are always what gets changed and returned. Either close method clears every
 * consumer once; the shared closed flag makes the first call final. Equality and hashing depend
 * only on the user id.
 */
package com.qiniu.droid.rtc.room;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.util.HashUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.Logging;

public class RemotePeer {

    private static final String TAG = "RemotePeer";

    private String userId;
    private String userData;
    /**
     * Holds at most one consumer per track id; a newer consumer for the same track replaces the
     * old entry.
     */
    private Map<String, TrackConsumer> consumers = new HashMap<>();
    /**
     * Set by close3 and remoteClose3 alike, so whichever runs first does the work and any later
     * call to either returns at once.
     */
    private boolean closed;
    private long version;

    public RemotePeer() {
    }

    public RemotePeer(String userId, String userData) {
        this();
        this.userId = userId;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * Returns a new list built from the map's values, so callers can iterate it while the map
     * changes.
     */
    public List<TrackConsumer> getConsumers() {
        return new ArrayList<>(consumers.values());
    }

    public TrackConsumer getConsumer(String trackId) {
        return consumers.get(trackId);
    }

    /**
     * New or replacing consumers go to addOut and displaced ones to replacedOut. replacedOut is
     * written only when a replacement happens, so it must be non-null whenever that can occur.
     */
    public void addConsumers(
            @NonNull List<TrackConsumer> consumers,
            @NonNull List<TrackConsumer> addOut,
            List<TrackConsumer> replacedOut) {

        Logging.d(TAG, "addConsumerList()");
        for (TrackConsumer consumer : consumers) {
            String trackId = consumer.getTrackId();
            if (TextUtils.isEmpty(trackId)) {
                Logging.w(TAG, "skip, no track Id");
                continue;
            }

            if (consumer.getTrackKind() == null) {
                Logging.w(TAG, "skip, no kind info");
                continue;
            }

            if (TextUtils.isEmpty(consumer.getUserId())) {
                Logging.w(TAG, "skip, no user Id");
                continue;
            }

            // skip consumers of other users
            if (!consumer.getUserId().equals(getUserId())) {
                continue;
            }

            // Example: a stored consumer with stream id "s1" is replaced by an incoming one with
            // "s2". An incoming one with "s1", or a stored one with an empty stream id, leaves the
            // stored consumer in place.
            TrackConsumer lastConsumer = this.consumers.get(trackId);
            if (lastConsumer != null) {
                String lastVersion = lastConsumer.getStreamId();
                if (!TextUtils.isEmpty(lastVersion) && !lastVersion.equals(consumer.getStreamId())) {
                    // replace case
                    replacedOut.add(lastConsumer);
                    Logging.d(TAG, "replace old consumer " + lastConsumer.getTrackId() + ", version: " + lastVersion);

                    addOut.add(consumer);
                    this.consumers.put(trackId, consumer);
                    lastConsumer = consumer;
                }
            } else {
                addOut.add(consumer);
                this.consumers.put(trackId, consumer);
                lastConsumer = consumer;
            }

            // The mute flag is applied to whichever consumer is now stored, so a duplicate that
            // was not stored still refreshes the existing consumer's pause state.
            if (consumer.isMuted()) {
                lastConsumer.remotePause2();
            } else {
                lastConsumer.remoteResume2();
            }
        }
    }

    /**
     * Returns the stored consumers whose mute state was applied; track ids not known to this peer
     * are ignored.
     */
    public List<TrackConsumer> updateMuteStatus(@NonNull List<TrackConsumer> consumers) {
        List<TrackConsumer> updatedList = new ArrayList<>();

        for (TrackConsumer consumer : consumers) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                Logging.w(TAG, "skip, no track Id");
                continue;
            }

            TrackConsumer trackConsumer = this.consumers.get(consumer.getTrackId());
            if (trackConsumer != null) {
                if (consumer.isMuted()) {
                    trackConsumer.remotePause2();
                } else {
                    trackConsumer.remoteResume2();
                }
                updatedList.add(trackConsumer);
            }
        }

        return updatedList;
    }

    /**
     * Only the argument's track id is used for the lookup. The profile goes to the stored
     * consumer, and null is returned for an empty or unknown id.
     */
    public TrackConsumer applyProfile(@NonNull TrackConsumer consumer, QNTrackProfile profile) {
        if (TextUtils.isEmpty(consumer.getTrackId())) {
            Logging.w(TAG, "skip, no track Id");
            return null;
        }

        TrackConsumer trackConsumer = this.consumers.get(consumer.getTrackId());
        if (trackConsumer != null) {
            trackConsumer.setProfile(profile);
            return trackConsumer;
        }

        return null;
    }

    /**
     * Each match is removed from the map before remoteClose2 runs. The result follows the order of
     * the input list.
     */
    public List<TrackConsumer> removeConsumers(@NonNull List<TrackConsumer> consumers) {
        List<TrackConsumer> removedConsumers = new ArrayList<>();

        for (TrackConsumer consumer : consumers) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                continue;
            }
            TrackConsumer foundConsumer = this.consumers.remove(consumer.getTrackId());
            if (foundConsumer != null) {
                foundConsumer.remoteClose2();
                removedConsumers.add(foundConsumer);
            }
        }

        return removedConsumers;
    }

    /**
     * A pure lookup: nothing is changed, and unknown or empty track ids are simply absent from the
     * result.
     */
    public List<TrackConsumer> findConsumers(@NonNull List<TrackConsumer> consumers) {
        List<TrackConsumer> foundConsumers = new ArrayList<>();

        for (TrackConsumer consumer : consumers) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                continue;
            }
            TrackConsumer foundConsumer = this.consumers.get(consumer.getTrackId());
            if (foundConsumer != null) {
                foundConsumers.add(foundConsumer);
            }
        }

        return foundConsumers;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * With a null user id this peer equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (userId == null) {
            return false;
        }

        if (!(obj instanceof RemotePeer)) {
            return false;
        }

        return userId.equals(((RemotePeer) obj).userId);
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(userData)) {
            return "[ userId : " + userId + ", userData: " + userData + "]";
        } else {
            return "[ userId : " + userId + "]";
        }
    }

    @Override
    public int hashCode() {
        // Derived from the user id alone, which keeps it consistent with equals.
        return HashUtils.hashOf(23, userId);
    }

    QNRTCUser toUser() {
        QNRTCUser user = new QNRTCUser();
        user.setUserId(userId);
        user.setUserData(userData);
        return user;
    }


    /**
     * The local close calls close2 on each consumer, whereas remoteClose3 calls remoteClose2. Both
     * clear the map afterwards.
     */
    public void close3() {
        Logging.d(TAG, "close()");
        if (closed) {
            return;
        }
        closed = true;

        TrackConsumer consumer;
        for (Map.Entry<String, TrackConsumer> entry : consumers.entrySet()) {
            consumer = entry.getValue();
            consumer.close2();
        }

        consumers.clear();
    }

    public void remoteClose3() {
        Logging.d(TAG, "remoteClose()");
        if (closed) {
            return;
        }
        closed = true;

        for (Map.Entry<String, TrackConsumer> entry : consumers.entrySet()) {
            entry.getValue().remoteClose2();
        }

        consumers.clear();
    }
}
