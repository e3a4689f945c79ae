/*
 * Extension overloads that subscribe an Observable with callbacks, all ending in one of two full
 * versions: one that takes a FragmentManager and one that does not. The shorter overloads fill
 * each missing callback with RxJava's no-op Functions.emptyConsumer or Functions.EMPTY_ACTION. The
 * lambda overloads also wrap onNext in NullableConsumer and adapt onError and onComplete to
 * Consumer and Action. The full versions build a RequestObserver around a NullDataObserver,
 * subscribe on the io scheduler, observe on the Android main thread, and return that observer so
 * the caller can dispose the request. The top-level requestOf functions pick between the two paths
 * by whether a FragmentManager is given.
 */
package org.quavetor.lib.network

import android.support.v4.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import org.quavetor.lib.network.observer.NullableConsumer
import org.quavetor.lib.network.observer.RequestObserver

fun <T> Observable<T>.request(
        onNext: (value: T?) -> Unit
): Disposable {
    // With only onNext given, the error callback here is a no-op consumer, so this caller gets no
    // notice of a failure through it.
    return request(NullableConsumer(onNext), Functions.emptyConsumer(), Functions.EMPTY_ACTION, (Functions.emptyConsumer()))
}

fun <T> Observable<T>.request(
        onNext: (value: T?) -> Unit,
        onError: (value: Throwable) -> Unit
): Disposable {
    // The lambda is wrapped in a Consumer so the Throwable reaches the caller's onError, while
    // completion and subscription stay no-ops.
    return request(NullableConsumer(onNext), Consumer { onError(it) }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        onNext: (T?) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
): Disposable {
    return request(NullableConsumer(onNext), Consumer { onError(it) }, Action { onComplete() }, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        onNext: NullableConsumer<in T>
): Disposable {
    return request(onNext, Functions.emptyConsumer(), Functions.EMPTY_ACTION, (Functions.emptyConsumer()))
}

fun <T> Observable<T>.request(
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>
): Disposable {
    return request(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>,
        onComplete: Action
): Disposable {
    return request(onNext, onError, onComplete, Functions.emptyConsumer())
}

/**
 * This is the full form without a FragmentManager, and every overload above that lacks fm ends
 * here.
 */
fun <T> Observable<T>.request(
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>,
        onComplete: Action,
        onSubscribe: Consumer<in Disposable>
): Disposable {
    // The observer is built before subscribing so that the same instance is both subscribed and
    // returned as the Disposable.
    val observer = RequestObserver<T>(RequestObserver.NullDataObserver(onNext, onError, onComplete, onSubscribe))
    // subscribeOn moves the subscription to the io pool, and observeOn delivers onNext, onError
    // and onComplete on the main thread, so these callbacks may update views.
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    return observer
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: (value: T?) -> Unit
): Disposable {
    return request(fm, NullableConsumer(onNext), Functions.emptyConsumer(), Functions.EMPTY_ACTION, (Functions.emptyConsumer()))
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: (value: T?) -> Unit,
        onError: (value: Throwable) -> Unit
): Disposable {
    return request(fm, NullableConsumer(onNext), Consumer { onError(it) }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: (T?) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
): Disposable {
    return request(fm, NullableConsumer(onNext), Consumer { onError(it) }, Action { onComplete() }, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: NullableConsumer<in T>
): Disposable {
    return request(fm, onNext, Functions.emptyConsumer(), Functions.EMPTY_ACTION, (Functions.emptyConsumer()))
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>
): Disposable {
    return request(fm, onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer())
}

fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>,
        onComplete: Action
): Disposable {
    return request(fm, onNext, onError, onComplete, Functions.emptyConsumer())
}

/**
 * This matches the full form above but also hands fm to RequestObserver, and every fm overload
 * ends here.
 */
fun <T> Observable<T>.request(
        fm: FragmentManager,
        onNext: NullableConsumer<in T>,
        onError: Consumer<in Throwable>,
        onComplete: Action,
        onSubscribe: Consumer<in Disposable>
): Disposable {
    val observer = RequestObserver<T>(RequestObserver.NullDataObserver(onNext, onError, onComplete, onSubscribe), fm)
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    return observer
}

/**
 * The same request as a plain function of the Observable; with a FragmentManager the loading dialog
 * shows while it runs.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("requestOf")
fun <T> request(api: Observable<out T?>, fm: FragmentManager?, onSuccess: (T?) -> Unit, onFailed: (Throwable) -> Unit = {}): Disposable =
        if (fm == null) (api as Observable<T>).request(onSuccess, onFailed) else (api as Observable<T>).request(fm, onSuccess, onFailed)

/**
 * Example: request(api, ok) passes null as fm, so the other requestOf takes the fm == null branch
 * and calls the two-lambda extension. That ends in the full form without a FragmentManager, and
 * onFailed defaults to an empty lambda.
 */
@JvmName("requestOf")
fun <T> request(api: Observable<out T?>, onSuccess: (T?) -> Unit, onFailed: (Throwable) -> Unit = {}): Disposable =
        request(api, null, onSuccess, onFailed)
