/*
 * Gson model of an image and text block with an integer type and a list of strings. It is also
 * Parcelable, so it can travel in an Intent or Bundle.
 */
package com.ixnevex.fc.android.elive.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ImgTxtContent : Parcelable {
    /**
     * type : 1
     */

    @SerializedName("type")
    var type: Int? = null
    @SerializedName("content")
    var contentList: List<String>? = null

    constructor()

    /**
     * Reads fields in the order writeToParcel writes them, type first and then the list. Changing
     * either side alone misaligns the data.
     */
    constructor(`in`: Parcel) {
        // readValue returns null when a null type was written, so the field keeps its null.
        type = `in`.readValue(Int::class.java.getClassLoader()) as? Int
        contentList = `in`.createStringArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(type)
        // A null list is written as a marker, and createStringArrayList turns it back into null.
        dest.writeStringList(contentList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImgTxtContent> {
        override fun createFromParcel(parcel: Parcel): ImgTxtContent {
            return ImgTxtContent(parcel)
        }

        override fun newArray(size: Int): Array<ImgTxtContent?> {
            return arrayOfNulls(size)
        }
    }
}
