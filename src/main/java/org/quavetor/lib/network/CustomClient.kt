/*
 * Builds and holds one process-wide OkHttp client and Retrofit pair that API service
 * implementations are created from. The constructor calls resetClient, which assembles the OkHttp
 * client with cookie persistence, 30-second timeouts, interceptors and optional custom SSL.
 * setRetrofit then wraps that client with the current API base URL, an RxJava2 call adapter and a
 * Gson converter. addInterceptor rebuilds both from scratch, so services created earlier keep
 * using the old Retrofit. BaseApplication.init must have run first, because the cookie persistor
 * reads its instance.
 */
package org.quavetor.lib.network

import android.annotation.SuppressLint
import android.util.Log
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.pelnelix.ventures.devkit.TmDevkit
import com.pelnelix.ventures.devkit.network.TmEncryptInterceptor
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier
import com.pelnelix.ventures.devkit.network.TmTokenInterceptor
import com.pelnelix.ventures.inf.SSLHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.quavetor.lib.context.BaseApplication
import org.quavetor.lib.network.env.EnvironmentHelper
import org.quavetor.lib.network.response.ServerTimeInterceptor
import org.quavetor.lib.network.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import org.quavetor.lib.network.retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class CustomClient {

    private lateinit var mHttpClient: OkHttpClient
    private var mRetrofit: Retrofit? = null

    init {
        resetClient()
    }

    /**
     * Each call builds a fresh client. Interceptors passed in an earlier call are not kept; only
     * the ones given to this call are added.
     */
    private fun resetClient(vararg interceptors: Interceptor) {
        //Cookie持久化
        val cookieJar = PersistentCookieJar(SetCookieCache(),
                SharedPrefsCookiePersistor(BaseApplication.instance))
        //设置超时
        val builder = OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(ServerTimeInterceptor())
        // Caller interceptors go after ServerTimeInterceptor and before the token and encrypt
        // interceptors, and OkHttp runs application interceptors in the order they were added.
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        // 判断是否为https协议，需要添加证书文件
        if (SSLHelper.needSSL) {
            val instance = TmDevkit.getInstance()
            val sslSocketFactory = SSLHelper.getSSLSocketFactory(instance.applicationContext)
            // When the factory is null, the client keeps OkHttp's default TLS settings and the
            // problem is only logged.
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory)
                builder.hostnameVerifier(TmHostNameVerifier())
            } else {
                Log.e("CustomClient", "https证书错误")
            }
        }

        // 定制token验证
        builder.addInterceptor(TmTokenInterceptor())
        builder.addInterceptor(TmEncryptInterceptor())

        // setRetrofit reads mHttpClient, so the client has to be built before it is called.
        mHttpClient = builder.build()
        //build retrofit
        setRetrofit()
    }

    private fun setRetrofit() {
        // The base URL is read only here, so a changed environment applies only after resetClient
        // runs again through addInterceptor.
        mRetrofit = Retrofit.Builder()
                //设置OKHttpClient,如果不设置会提供一个默认的
                .baseUrl(EnvironmentHelper.getApiUrl())
                .client(mHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * add app moudle interceptor
     *
     * @param interceptors
     * @return
     */
    fun addInterceptor(vararg interceptors: Interceptor): CustomClient {
        resetClient(*interceptors)
        return this
    }

    /**
     * create you ApiService
     * Create an implementation of the API endpoints defined by the service interface
     */
    fun <T> loadService(service: Class<T>): T {
        // mRetrofit is set during construction, so this creates the service from the most recently
        // built Retrofit.
        return mRetrofit!!.create(service)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var mInstance: CustomClient? = null

        /**
         * Synchronized so that concurrent first callers create only one instance. The instance is
         * created lazily on the first call.
         */
        @Synchronized
        fun getInstance(): CustomClient {
            if (mInstance == null) {
                mInstance = CustomClient()
            }
            return mInstance!!
        }
    }

}
