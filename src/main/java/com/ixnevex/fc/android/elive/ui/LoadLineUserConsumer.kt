/*
 * RxJava consumer typed for a TResp wrapping a Page of LineUser; its accept returns without
 * reading the response.
 */
package com.ixnevex.fc.android.elive.ui

import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.TResp

import io.reactivex.functions.Consumer

internal object LoadLineUserConsumer : Consumer<TResp<Page<LineUser>>> {
    override fun accept(tResp: TResp<Page<LineUser>>) {

    }
}
