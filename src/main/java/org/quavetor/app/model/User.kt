/*
 * Carries a user's account and profile fields as nullable strings, passes them through Android
 * Parcels, and reports itself as item type 1 to a multi-item adapter. writeToParcel and the Parcel
 * constructor, reached through CREATOR, handle all eleven fields in one fixed order.
 */
package org.quavetor.app.model

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

class User() : MultiItemEntity, Parcelable {
    var id: String? = null
    var phone: String? = null
    var pwd: String? = null
    var photo: String? = null
    var nickname: String? = null
    var sex: String? = null
    var token: String? = null
    var birthday: String? = null
    var height: String? = null
    var weight: String? = null
    var headimg: String? = null

    /**
     * This order must mirror writeToParcel field for field. Because every value is a string, a
     * shifted order would put one field's text into another without any error.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        phone = parcel.readString()
        pwd = parcel.readString()
        photo = parcel.readString()
        nickname = parcel.readString()
        sex = parcel.readString()
        token = parcel.readString()
        birthday = parcel.readString()
        height = parcel.readString()
        weight = parcel.readString()
        headimg = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(phone)
        parcel.writeString(pwd)
        parcel.writeString(photo)
        parcel.writeString(nickname)
        parcel.writeString(sex)
        parcel.writeString(token)
        parcel.writeString(birthday)
        parcel.writeString(height)
        parcel.writeString(weight)
        parcel.writeString(headimg)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every User reports type 1 to the multi-item adapter, whatever its field values are.
     */
    override fun getItemType(): Int = 1

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
