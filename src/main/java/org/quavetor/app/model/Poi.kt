/*
 * Holds a place's province, city and district names, its coordinates and its address text, and
 * carries them through Android Parcels. writeToParcel writes the seven fields, and the Parcel
 * constructor, called from CREATOR, reads them back in the same order.
 */
package org.quavetor.app.model

import android.os.Parcel
import android.os.Parcelable

class Poi() : Parcelable {
    // 省
    var province: String? = null
    // 市
    var city: String? = null
    // 区
    var district: String? = null
    var longitude = 0.0
    var latitude = 0.0
    var address: String? = null
    var addressExtra: String? = null

    /**
     * The reads must follow writeToParcel's order exactly, because a Parcel keeps no field names.
     * A field moved in only one of the two places shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        province = parcel.readString()
        city = parcel.readString()
        district = parcel.readString()
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        address = parcel.readString()
        addressExtra = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(address)
        parcel.writeString(addressExtra)
    }

    companion object CREATOR : Parcelable.Creator<Poi> {
        override fun createFromParcel(parcel: Parcel): Poi {
            return Poi(parcel)
        }

        override fun newArray(size: Int): Array<Poi?> {
            return arrayOfNulls(size)
        }
    }
}
