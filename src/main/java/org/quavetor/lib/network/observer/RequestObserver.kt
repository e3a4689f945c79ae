/*
 * Wraps a NullDataObserver, which forwards each event to four lambdas, and passes events on only
 * while the subscription is not disposed. The upstream Disposable is stored in this object's own
 * atomic value. When a FragmentManager is given, a loading dialog is shown on subscribe and
 * dismissed on the first item, an error or completion. An exception thrown by an inner callback is
 * turned into an ErrorResponse with code "-1" and the unknown-error text, and is sent to the inner
 * onError.
 */
package org.quavetor.lib.network.observer

import android.support.v4.app.FragmentManager
import com.example.componentslib.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.functions.Functions
import io.reactivex.observers.LambdaConsumerIntrospection
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import org.quavetor.lib.context.BaseApplication
import org.quavetor.lib.network.response.ErrorResponse
import org.quavetor.lib.ui.LoadingDialogFragment

class RequestObserver<T> constructor(private val innerObserver: NullDataObserver<T>, val fm: FragmentManager? = null) : AtomicReference<Disposable>(), Observer<T>, Disposable, LambdaConsumerIntrospection {
    private var loading: WeakReference<LoadingDialogFragment>? = null

    init {
        // The weak reference lets the dialog be collected; once it is gone, show and dismiss are
        // silently skipped.
        loading = fm?.let { WeakReference(LoadingDialogFragment()) }
    }

    override fun onSubscribe(s: Disposable) {
        // setOnce accepts only the first Disposable, so a repeated onSubscribe neither shows a
        // second dialog nor reaches the inner observer.
        if (DisposableHelper.setOnce(this, s)) {
            loading?.apply {
                get()?.show(fm!!)
            }
            try {
                innerObserver.onSubscribe(s)
            } catch (e: Throwable) {
                s.dispose()
                // The suffix tells where the failure came from: '~' for onSubscribe, '!' for
                // onNext, and "!!" for onError or onComplete.
                innerObserver.onError(ErrorResponse("-1", BaseApplication.instance.getString(R.string.unknown_error) + '~'))
            }

        }
    }

    override fun onNext(t: T & Any) {
        loading?.apply {
            get()?.dismiss()
        }
        if (!isDisposed) {
            try {
                innerObserver.onNext(t)
            } catch (e: Throwable) {
                get().dispose()
                e.printStackTrace()
                innerObserver.onError(ErrorResponse("-1", BaseApplication.instance.getString(R.string.unknown_error) + '!'))
            }

        }
    }

    override fun onError(throwable: Throwable) {
        loading?.apply {
            get()?.dismiss()
        }
        if (!isDisposed) {
            // Marking itself disposed before forwarding makes the isDisposed checks drop any event
            // that arrives after a terminal one.
            lazySet(DisposableHelper.DISPOSED)
            try {
                innerObserver.onError(throwable)
            } catch (e: Throwable) {
                e.printStackTrace()
                innerObserver.onError(ErrorResponse("-1", BaseApplication.instance.getString(R.string.unknown_error) + '!' + '!'))
            }
        }
    }

    override fun onComplete() {
        loading?.apply {
            get()?.dismiss()
        }
        if (!isDisposed) {
            lazySet(DisposableHelper.DISPOSED)
            try {
                innerObserver.onComplete()
            } catch (e: Throwable) {
                innerObserver.onError(ErrorResponse("-1", BaseApplication.instance.getString(R.string.unknown_error) + '!' + '!'))
            }
        }

    }

    override fun dispose() {
        DisposableHelper.dispose(this)
    }

    override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED

    /**
     * The check compares the onError consumer of the inner observer with RxJava's placeholder for
     * a missing error handler.
     */
    override fun hasCustomOnError(): Boolean = innerObserver.onError !== Functions.ON_ERROR_MISSING


    class NullDataObserver<R>(private val onNext: NullableConsumer<in R>, val onError: Consumer<in Throwable>, private val onComplete: Action, private val onSubscribe: Consumer<in Disposable>) : Observer<R> {

        override fun onSubscribe(s: Disposable) {
            onSubscribe.accept(s)
        }


        override fun onNext(t: R & Any) {
            onNext.accept(t)
        }

        override fun onError(throwable: Throwable) {

            // 业务码为 "200" 的错误视为无数据的成功结果
            if (throwable is ErrorResponse
                && throwable.code == "200") {
                // For example, an ErrorResponse with code "200" reaches the onNext lambda as null,
                // so that lambda must handle null; any other error goes to onError.
                onNext.accept(null)
            } else {
                onError.accept(throwable)
            }
        }

        override fun onComplete() {
            onComplete.run()
        }

    }
}
