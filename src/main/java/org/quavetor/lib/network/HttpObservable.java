/*
 * Unwraps a Retrofit response stream so that subscribers get only the data payload of an
 * HttpResponse envelope, or an ErrorResponse describing why there is none. The constructor maps
 * the upstream so each Response<R> is treated as a Response<HttpResponse<T>>. subscribeActual
 * attaches a new BodyObserver, which checks the HTTP status, the body and its code before
 * forwarding anything downstream. Network exceptions from upstream are logged and mapped to
 * ErrorResponse codes by operateThrowable. A terminated flag keeps an upstream completion or error
 * from reaching the observer after onNext has already sent an error.
 */
package org.quavetor.lib.network;

import android.text.TextUtils;

import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.EventBus;
import org.quavetor.lib.context.BaseApplication;
import org.quavetor.lib.event.ConnectedFailedEvent;
import org.quavetor.lib.network.response.ErrorResponse;
import org.quavetor.lib.network.response.HttpResponse;
import org.quavetor.lib.utils.AppUtil;

import retrofit2.Response;

public final class HttpObservable<T, R> extends Observable<T> {
    private final Observable<Response<HttpResponse<T>>> upstream;

    public HttpObservable(Observable<Response<R>> upstream) {
        // The map only casts, so R is expected to be an HttpResponse<T> at runtime. Because of
        // erasure the cast is unchecked here, and a mismatch fails only where BodyObserver.onNext
        // reads the body.
        this.upstream = upstream.map(new Function<Response<R>, Response<HttpResponse<T>>>() {
            @Override
            public Response<HttpResponse<T>> apply(Response<R> result) throws Exception {
                return (Response<HttpResponse<T>>) result;
            }
        });
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // A fresh BodyObserver is created for each subscription, so the terminated flag is never
        // shared between subscribers.
        upstream.subscribe(new BodyObserver<T>(observer));
    }

    /**
     * Here R is the payload type and shadows the outer R, matching the outer T.
     */
    private static class BodyObserver<R> implements Observer<Response<HttpResponse<R>>> {
        private final Observer<? super R> observer;
        /**
         * Set once onNext has already sent onError, so later terminal events from upstream are
         * not forwarded a second time.
         */
        private boolean terminated;

        BodyObserver(Observer<? super R> observer) {
            this.observer = observer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // The Disposable is passed straight through, so disposing downstream cancels the
            // upstream request.
            observer.onSubscribe(disposable);
        }

        /**
         * A successful status with a null body, a non-"200" code or a null data all end in
         * onError and set terminated, so a following onComplete from upstream is not
         * forwarded.
         */
        @Override
        public void onNext(Response<HttpResponse<R>> response) {
            if (response.isSuccessful()) {
                HttpResponse<R> body = response.body();
                if (body == null) {
                    terminated = true;
                    // A 2xx status with no body is reported as "0x555" with the connect-timeout
                    // message.
                    observer.onError(new ErrorResponse("0x555", BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out)));
                } else {
                    // TextUtils.equals accepts null, so a missing code is treated as a failure and
                    // takes the else branch.
                    if (TextUtils.equals(body.getCode(), "200")) {
                        if (body.getData() != null) {
                            observer.onNext(body.getData());
                        } else {
                            terminated = true;
                            // Code "200" with an empty message marks a successful reply that
                            // carried no data.
                            observer.onError(new ErrorResponse("200", ""));
                        }
                    } else {
                        terminated = true;
                        // For example, code "401" with an empty or null message becomes
                        // ErrorResponse("401", unknown_error text).
                        if (TextUtils.isEmpty(body.getMessage())) {
                            observer.onError(new ErrorResponse(body.getCode(), BaseApplication.instance.getString(com.example.componentslib.R.string.unknown_error)));
                        } else {
                            observer.onError(new ErrorResponse(body.getCode(), body.getMessage()));
                        }
                    }
                }
            } else {
                terminated = true;
                // A non-2xx status builds a "-1" error and passes it through operateThrowable. The
                // observer gets whatever that method returns for an ErrorResponse.
                observer.onError(operateThrowable(new ErrorResponse("-1", BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out))));
            }
        }

        @Override
        public void onComplete() {
            if (!terminated) {
                observer.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The error is logged and mapped even when terminated is set; only forwarding it is
            // skipped.
            Throwable throwable = operateThrowable(e);
            if (!terminated) {
                observer.onError(throwable);
            }
        }

        /**
         * ConnectTimeoutException maps to "0x222" and SocketTimeoutException maps to "0x333". Any
         * other throwable, including null, maps to "0x555", all with the connect-timeout message.
         * ConnectException first posts a ConnectedFailedEvent on the default EventBus and then
         * depends on whether the network is available.
         */
        private Throwable operateThrowable(Throwable throwable) {
            ErrorResponse error = null;
            String message = BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out);
            if (throwable != null)
                KLog.e(throwable.getMessage());
            if (throwable instanceof ConnectTimeoutException) {
                error = new ErrorResponse("0x222", message);
            } else if (throwable instanceof ConnectException) {
                EventBus.getDefault().post(new ConnectedFailedEvent());
                // With no network it becomes "0x111". When the network is up, error stays null and
                // the original ConnectException is returned unchanged.
                if (!AppUtil.INSTANCE.isNetworkAvailable()) {
                    //网络异常提示
                    error = new ErrorResponse("0x111", BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out));
                } else error = null;
            } else if (throwable instanceof SocketTimeoutException) {
                error = new ErrorResponse("0x333", message);
            } else {
                error = new ErrorResponse("0x555", message);
            }
            return error != null ? error : throwable;
        }
    }
}
