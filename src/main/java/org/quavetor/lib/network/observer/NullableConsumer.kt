package org.quavetor.lib.network.observer

import io.reactivex.functions.Consumer

// 可接收 null 值的 RxJava 2.x Consumer
class NullableConsumer<T>(private val onNext: (T?) -> Unit) : Consumer<T> {
    /**
     * Lets a null value reach the callback, which the "200" error path in NullDataObserver relies
     * on.
     */
    override fun accept(t: T?) = onNext(t)

}
