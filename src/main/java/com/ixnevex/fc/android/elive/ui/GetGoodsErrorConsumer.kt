/*
 * RxJava error consumer that prints the stack trace of each throwable it receives.
 */
package com.ixnevex.fc.android.elive.ui

import io.reactivex.functions.Consumer

internal object GetGoodsErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
