/*
 * Holds one attachment's ID, type, URL and thumbnail, and makes it Parcelable so Android can pass
 * it between components. The Parcel constructor rebuilds an instance by reading the fields in the
 * same order writeToParcel writes them.
 */
package org.quavetor.app.model

import android.os.Parcel
import android.os.Parcelable

data class Attchment(var att_id: String = "0",//附件ID
                     var type: Int = 0,//附件类型
                     var url: String = "",
                     var thumb: String = "") : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The write order here (string, int, string, string) must match the Parcel constructor
     * exactly; reordering either side shifts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(att_id)
        parcel.writeInt(type)
        parcel.writeString(url)
        parcel.writeString(thumb)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Attchment> {
        override fun createFromParcel(parcel: Parcel): Attchment {
            return Attchment(parcel)
        }

        override fun newArray(size: Int): Array<Attchment?> {
            return arrayOfNulls(size)
        }
    }
}
