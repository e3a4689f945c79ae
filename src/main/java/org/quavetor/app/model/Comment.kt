/*
 * Holds one comment with its author, target user, content, like state and a nested list of reply
 * comments, and makes it Parcelable. writeToParcel and the Parcel constructor use the same field
 * order, and replies are written and read through the same CREATOR, so a whole reply tree travels
 * in one parcel.
 */
package org.quavetor.app.model

import android.os.Parcel
import android.os.Parcelable

class Comment() : Parcelable {
    var comment_id: String? = null
    var channel_id: String? = null
    var photo: String? = null
    var nickname: String? = null
    var uid: String? = null
    var to_uid: String? = null
    var news_id: String? = null
    var content: String? = null
    var to_nickname: String? = null
    var parent_id: String? = null
    var reply: MutableList<Comment>? = null//	Array	回复
    var reply_count: Int? = null//回复数
    var FabulousStatus: Int? = null//点赞状态 0-未点赞 1-我已点赞
    var praise_num: Int = 0//点赞数
    var created_at: String? = null


    /**
     * Each read must mirror the matching write in writeToParcel; adding a field means adding it at
     * the same position in both.
     */
    constructor(parcel: Parcel) : this() {
        comment_id = parcel.readString()
        channel_id = parcel.readString()
        photo = parcel.readString()
        nickname = parcel.readString()
        uid = parcel.readString()
        to_uid = parcel.readString()
        news_id = parcel.readString()
        content = parcel.readString()
        to_nickname = parcel.readString()
        parent_id = parcel.readString()
        // Recursively rebuilds each reply with this class's CREATOR, matching writeTypedList on
        // the write side.
        reply = parcel.createTypedArrayList(CREATOR)
        // readValue with a safe cast keeps a null written by writeValue as null instead of turning
        // it into 0.
        reply_count = parcel.readValue(Int::class.java.classLoader) as? Int
        FabulousStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        praise_num = parcel.readInt()
        created_at = parcel.readString()
    }

    /**
     * Only the value 1 counts as liked; null, 0 or any other value gives false.
     */
    fun liked(): Boolean {
        return FabulousStatus == 1
    }




    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment_id)
        parcel.writeString(channel_id)
        parcel.writeString(photo)
        parcel.writeString(nickname)
        parcel.writeString(uid)
        parcel.writeString(to_uid)
        parcel.writeString(news_id)
        parcel.writeString(content)
        parcel.writeString(to_nickname)
        parcel.writeString(parent_id)
        parcel.writeTypedList(reply)
        parcel.writeValue(reply_count)
        parcel.writeValue(FabulousStatus)
        // praise_num is non-null, so a plain int is enough here, unlike the nullable counts above.
        parcel.writeInt(praise_num)
        parcel.writeString(created_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(parcel)
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }
}
