/*
 * Same JSON shape as Page, but total keeps its own name.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class Page2<T> {
    @SerializedName("total")
    var total: Int? = 0
    @SerializedName("data")
    var data: List<T>? = null
}
