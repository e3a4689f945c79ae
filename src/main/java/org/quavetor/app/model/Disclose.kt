/*
 * Holds one published item as a mutable bean that Gson fills from JSON and that travels between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle fields
 * in exactly the same order and with paired calls. Nullable numbers go through
 * writeValue/readValue, non-null Ints go through writeInt/readInt, and strings go through
 * writeString/readString. A new field has to be added at the same position on both sides. The
 * helper methods turn the raw status codes into yes/no answers and a display label.
 */
package org.quavetor.app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**重大发布*/
class Disclose(): Parcelable {
    var news_id: String ?= null
    var channel_id: String ?= null
    var photo: String?  = null
    var nickname: String?  = null
    var avatar: String?  = null
    var cover_map: String?  = null
    var uid: String?  = null
    var burst_content: String?  = null
    var category_id: String?  = null
    var categoryName: String?  = null
    var type: Int?  = null
    var status: Int?  = null
    var shelf: Int?  = null
    var notice: String?  = null
    var view_count: Int?  = null
    var agree: Int  = 0
    var oppose: Int  = 0
    var anonymous: Int?= null
    var address: String?  = null
    var longitude: Double ?= null
    var latitude: Double ?= null
    /**
     * The three status fields use capitalised JSON keys, so SerializedName maps them onto the
     * lower-case properties.
     */
    @SerializedName("FabulousStatus")
    var fabulousStatus: Int ?= null
    @SerializedName("FabulousStatusType")
    var fabulousStatusType: Int  ?= null
    @SerializedName("CollectionStatus")
    var collectionStatus: Int ?= null
    var commentCount: Int?   = null
    var created_at: String ?= null
    var share_url: String  = ""
    var handel_status: Int  = 0
    var handel_options: String  = ""//选项

    var special_column_id: String ?= null//专栏id
    var special_column_title: String ?= null//专栏标题

    var attchment: List<Attchment>  ?= null
    /**
     * Maps handel_status 0 and 1 to their labels, and any other code yields an empty string.
     */
    val statusText: String
        get() {
            return when (handel_status) {
                0 -> "未处理"
                1 -> "已处理"
                else -> ""
            }
        }

    /**是否点赞了*/
    fun liked() = fabulousStatusType == 1  && fabulousStatus == 1
    /**是否点踩了*/
    fun disliked() = fabulousStatusType == 2  && fabulousStatus == 1
    /**是否收藏了*/
    fun collected() = collectionStatus == 1
    /**
     * Acts both as the Parcelable creator and as the holder of the media type codes, which have
     * the same values as Image.TYPE_IMAGE and Image.TYPE_VIDEO.
     */
    companion object CREATOR : Parcelable.Creator<Disclose> {
        val TYPE_IMAGE = 1
        val TYPE_VIDEO = 2

        override fun createFromParcel(parcel: Parcel): Disclose {
            return Disclose(parcel)
        }

        override fun newArray(size: Int): Array<Disclose?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Rebuilds an instance by reading in the order writeToParcel wrote. A stored null comes back
     * from readValue as null, and the as? casts keep that null instead of failing.
     */
    constructor(source: Parcel) : this() {
        news_id = source.readString()
        channel_id = source.readString()
        photo = source.readString()
        nickname = source.readString()
        avatar = source.readString()
        cover_map = source.readString()
        uid = source.readString()
        burst_content = source.readString()
        category_id = source.readString()
        categoryName = source.readString()
        type = source.readValue(Int::class.java.classLoader) as? Int
        status = source.readValue(Int::class.java.classLoader) as? Int
        shelf = source.readValue(Int::class.java.classLoader) as? Int
        notice = source.readString()
        view_count = source.readValue(Int::class.java.classLoader) as? Int
        // agree and oppose are written with writeInt, so they must be read with readInt here;
        // using readValue instead would shift every following field.
        agree = source.readInt()
        oppose = source.readInt()
        anonymous = source.readValue(Int::class.java.classLoader) as? Int
        address = source.readString()
        longitude = source.readValue(Double::class.java.classLoader) as? Double
        latitude = source.readValue(Double::class.java.classLoader) as? Double
        fabulousStatus = source.readValue(Int::class.java.classLoader) as? Int
        fabulousStatusType = source.readValue(Int::class.java.classLoader) as? Int
        collectionStatus = source.readValue(Int::class.java.classLoader) as? Int
        commentCount = source.readValue(Int::class.java.classLoader) as? Int
        created_at = source.readString()
        // readString is typed nullable in Kotlin, so the elvis keeps share_url non-null.
        share_url = source.readString() ?: ""
        handel_status = source.readInt()
        handel_options = source.readString() ?: ""
        // special_column_title is written and read right after special_column_id.
        special_column_id = source.readString()
        special_column_title = source.readString()
        // A null list written by writeTypedList is read back as null here.
        attchment = source.createTypedArrayList(Attchment.CREATOR)
    }

    override fun describeContents() = 0
    /**
     * Writes each field in the same order the Parcel constructor reads them, and flags is not
     * used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(news_id)
        dest.writeString(channel_id)
        dest.writeString(photo)
        dest.writeString(nickname)
        dest.writeString(avatar)
        dest.writeString(cover_map)
        dest.writeString(uid)
        dest.writeString(burst_content)
        dest.writeString(category_id)
        dest.writeString(categoryName)
        dest.writeValue(type)
        dest.writeValue(status)
        dest.writeValue(shelf)
        dest.writeString(notice)
        dest.writeValue(view_count)
        dest.writeInt(agree)
        dest.writeInt(oppose)
        dest.writeValue(anonymous)
        dest.writeString(address)
        dest.writeValue(longitude)
        dest.writeValue(latitude)
        dest.writeValue(fabulousStatus)
        dest.writeValue(fabulousStatusType)
        dest.writeValue(collectionStatus)
        dest.writeValue(commentCount)
        dest.writeString(created_at)
        dest.writeString(share_url)
        dest.writeInt(handel_status)
        dest.writeString(handel_options)
        dest.writeString(special_column_id)
        dest.writeString(special_column_title)
        dest.writeTypedList(attchment)
    }
}
