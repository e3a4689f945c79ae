/*
 * Holds an image-and-text live post that Gson maps from JSON and that is passed between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must handle the fields in
 * the same order, and CREATOR rebuilds instances through that constructor. getImgCount counts the
 * inner entries of content items whose type is 2 or 4.
 */
package com.ixnevex.fc.android.elive.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 图文直播
 */

open class TxtImgLive() : Parcelable, LiveInfoInterface {

    /**
     * 直播id
     */
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("live_id")
    var liveId: Long? = null

    @SerializedName("content")
    var contentList: MutableList<ImgTxtContent>? = null

    @SerializedName("user_name")
    var userName: String? = null
    /**
     * 创建时间
     */
    @SerializedName("create_time")
    var createTime: String? = null
    /**
     * 修改时间
     */
    @SerializedName("update_time")
    var updateTime: String? = null

    // 统计类型为2和4的内容中的图片数量
    fun getImgCount(): Int {
        var count = 0
        // A null contentList skips the loop, so the method returns 0.
        contentList?.let {
            for (c in it) {
                // Types 2 and 4 are counted the same way, one per inner entry. For example, a
                // type-2 item with three entries plus a type-4 item with two gives 5. Other types
                // and null inner lists add nothing.
                if (c.type == 2) {
                    c.contentList?.let {
                        for (s in it) {
                            count++
                        }
                    }
                } else if (c.type == 4) {
                    c.contentList?.let {
                        for (s in it) {
                            count++
                        }
                    }
                }
            }
        }
        return count
    }

    constructor(parcel: Parcel) : this() {
        // readValue mirrors writeValue, so a null id comes back as null; as? also yields null if
        // the value read is not a Long.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        liveId = parcel.readValue(Long::class.java.classLoader) as? Long
        // Reads the list written by writeTypedList through ImgTxtContent.CREATOR; a list written
        // as null comes back as null.
        contentList = parcel.createTypedArrayList(ImgTxtContent.CREATOR)
        userName = parcel.readString()
        createTime = parcel.readString()
        updateTime = parcel.readString()
    }

    /**
     * The write order must match the read order in the parcel constructor, so adding a field means
     * changing both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(liveId)
        parcel.writeTypedList(contentList)
        parcel.writeString(userName)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TxtImgLive> {
        override fun createFromParcel(parcel: Parcel): TxtImgLive {
            return TxtImgLive(parcel)
        }

        override fun newArray(size: Int): Array<TxtImgLive?> {
            return arrayOfNulls(size)
        }
    }
}
