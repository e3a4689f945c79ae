/*
 * RxJava error consumer whose accept returns without acting on the throwable.
 */
package com.ixnevex.fc.android.elive.ui

import io.reactivex.functions.Consumer

internal object LoadLineUserErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
