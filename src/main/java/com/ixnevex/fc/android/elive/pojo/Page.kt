/*
 * Generic Gson page wrapper that maps JSON total to totalPage and holds the items in data.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class Page<T> {
    @SerializedName("total")
    var totalPage: Int? = 0
    @SerializedName("data")
    var data: List<T>? = null
}
