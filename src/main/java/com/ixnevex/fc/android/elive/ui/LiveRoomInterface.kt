/*
 * Contract for a live-room host that lets its fragments enter and exit RTC rooms, switch camera
 * and explanation, show or hide the UI, start fragments, trigger purchase or playback, and check
 * which features exist; RtcButtonClickListener reaches it by casting the fragment's activity.
 */
package com.ixnevex.fc.android.elive.ui

import android.support.v4.app.Fragment

import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.RoomDetails

interface LiveRoomInterface {
    val roomDetails: RoomDetails?
    fun enterRtcRoom(roomToken: String)
    fun exitRtcRoom()
    fun switchCameraPosition(liveStream: LiveStream?)
    fun switchExplanation(url: String?)
    fun hideAll()
    fun showAll()
    fun startFragment(fragment: Fragment)
    fun onBuyNow()
    fun backPlayUrl()
    fun openDrawer()

    /**
     * 是否有详情功能
     *
     * @return `true` 有此功能
     */
    fun haveIntroFunction(): Boolean

    /**
     * 是否有图文功能
     *
     * @return `true` 有此功能
     */
    fun haveImgTxtFunction(): Boolean
    fun haveRecommendFunction(): Boolean
    fun refreshImgTxt()
}
