/*
 * Lets Retrofit service methods declared as Observable<X> run lazily: get accepts only a
 * parameterized Observable, reports X to Retrofit as the type the converter must produce, and
 * adapt wraps each Call in a CallObservable inside HttpObservable. CallObservable clones the call
 * for every subscription, executes it on the subscribing thread, and ties disposal to
 * cancellation, so a disposed subscriber gets no further events.
 */
package org.quavetor.lib.network.retrofit2.adapter.rxjava2;

import org.quavetor.lib.network.HttpObservable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Call adapter for service methods returning Observable<T>: the call runs when subscribed and its
 * Response goes through HttpObservable, which unwraps the envelope, so subscribers get the data.
 */
public final class RxJava2CallAdapterFactory extends CallAdapter.Factory {

    public static RxJava2CallAdapterFactory create() {
        return new RxJava2CallAdapterFactory();
    }

    private RxJava2CallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit try the next adapter factory; a raw Observable is declined
        // too, since it has no X to read.
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        final Type dataType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return dataType;
            }

            @Override
            public Object adapt(Call<Object> call) {
                return new HttpObservable<Object, Object>(new CallObservable<>(call));
            }
        };
    }

    /** Runs a clone of the call for each subscriber and emits its Response. */
    private static final class CallObservable<T> extends Observable<Response<T>> {
        private final Call<T> original;

        CallObservable(Call<T> original) {
            this.original = original;
        }

        @Override
        protected void subscribeActual(Observer<? super Response<T>> observer) {
            // A Retrofit Call executes only once, so the clone lets the same Observable be
            // subscribed again.
            final Call<T> call = original.clone();
            observer.onSubscribe(new Disposable() {
                @Override
                public void dispose() {
                    call.cancel();
                }

                @Override
                public boolean isDisposed() {
                    return call.isCanceled();
                }
            });
            Response<T> response;
            try {
                // execute blocks, so the request runs on whichever thread subscribes.
                response = call.execute();
            } catch (IOException | RuntimeException e) {
                // Fatal errors are rethrown instead of delivered, and after cancellation the error
                // is dropped because the subscriber has already disposed.
                Exceptions.throwIfFatal(e);
                if (!call.isCanceled()) observer.onError(e);
                return;
            }
            if (!call.isCanceled()) {
                observer.onNext(response);
                observer.onComplete();
            }
        }
    }
}
