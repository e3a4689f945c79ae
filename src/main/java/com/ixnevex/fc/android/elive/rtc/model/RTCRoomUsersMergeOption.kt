/*
 * Keeps a roster for laying out a merged picture: users in first-join order, each with published
 * tracks deduplicated by trackId. Join and publish events for a null or unknown user are ignored,
 * and a user who leaves takes their tracks along.
 */
package com.ixnevex.fc.android.elive.rtc.model

import com.qiniu.droid.rtc.QNTrackInfo

/**
 * The users in the room and their published tracks, in joining order, for laying out the merged picture
 */
class RTCRoomUsersMergeOption {

    class User(val userId: String, val userData: String?) {
        val tracks = ArrayList<QNTrackInfo>()
    }

    val users = ArrayList<User>()

    fun onUserJoined(userId: String?, userData: String?) {
        // A repeated join keeps the user's original position and userData.
        if (userId == null || users.any { it.userId == userId }) {
            return
        }
        users += User(userId, userData)
    }

    fun onUserLeft(userId: String?) {
        users.removeAll { it.userId == userId }
    }

    fun onTracksPublished(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        val user = users.firstOrNull { it.userId == userId } ?: return
        // Only tracks with a new trackId are appended, so order is kept: holding A and B,
        // publishing B and C gives A, B, C.
        trackInfoList?.filter { track -> user.tracks.none { it.trackId == track.trackId } }?.let { user.tracks += it }
    }

    fun onTracksUnPublished(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        val user = users.firstOrNull { it.userId == userId } ?: return
        // Tracks are matched by trackId, not by object, so a fresh QNTrackInfo for the same track
        // still removes it.
        trackInfoList?.forEach { track -> user.tracks.removeAll { it.trackId == track.trackId } }
    }
}
