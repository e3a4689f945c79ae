package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.LogUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier;
import com.pelnelix.ventures.inf.SSLHelper;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class TencentWebClient extends WebViewClient {

    private Activity mContext;
    public static final String WEBCHAT_PAY_SCHEME = "weixin://wap/pay?";
    public static final String ALIPAYS_SCHEME = "alipays://";

    /**
     * Created on the first http(s) link and reused for later ones.
     */
    private Object mPayTask;

    public TencentWebClient(Activity context) {
        this.mContext = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {

        // Only GET is fetched here; other methods, and every request while needSSL is off, go to
        // the default loader at the end.
        if (SSLHelper.needSSL && "GET".equalsIgnoreCase(webResourceRequest.getMethod())){
            try{
                URL url = new URL(webResourceRequest.getUrl().toString());
                // A plain http URL gives a non-HTTPS connection, so the cast throws and the catch
                // sends the request to the default loader.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                if (webResourceRequest.getRequestHeaders() != null) {
                    for (Map.Entry<String, String> header : webResourceRequest.getRequestHeaders().entrySet()) {
                        httpsURLConnection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // The WebView's cookies for this URL are copied onto the request by hand, because
                // this connection is separate from the WebView's cookie manager.
                String cookie = CookieManager.getInstance().getCookie(url.toString());
                if (!TextUtils.isEmpty(cookie)) {
                    httpsURLConnection.setRequestProperty("Cookie", cookie);
                }
                //给connection 设置 ssl
                httpsURLConnection.setSSLSocketFactory(SSLHelper.getSSLSocketFactory(view.getContext()));
                //注意点：设置相关访问的hostnameVerifier
                httpsURLConnection.setHostnameVerifier(new TmHostNameVerifier());
                //获取内容
                InputStream inputStream = httpsURLConnection.getInputStream();
                String mimeType = null;
                String contentType = httpsURLConnection.getContentType();
                //内容格式可能带参数，如“text/html; charset=utf-8”，只取类型部分
                if (contentType != null) {
                    if (contentType.contains(";")) {
                        String[] typeValues = contentType.split(";");
                        String value = typeValues[0];
                        mimeType = value.trim();
                    }else {
                        mimeType = contentType;
                    }
                    // The body stream is passed on unread. A response is returned only when a
                    // Content-Type is present; otherwise the code falls through to the default
                    // loader.
                    WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, httpsURLConnection.getContentEncoding(), inputStream);
                    return webResourceResponse;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // For web links the interceptor's answer is final: false lets the WebView load the
            // page itself, and super is not consulted.
            return isAlipay(webView, url);
        } else if (url.startsWith(WEBCHAT_PAY_SCHEME)) {
            startActivity(url);
            // True is returned even if no app opened the link, which keeps the WebView from trying
            // to load the pay scheme.
            return true;
        }else if (url.startsWith(ALIPAYS_SCHEME)) {
            // When no installed app resolves the alipays link, it falls through to default
            // handling.
            if (lookup(url))
                return true;
        }
        return super.shouldOverrideUrlLoading(webView, request);
    }

    /**
     * String-based callback; it must route links exactly as the request-based overload above does.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return isAlipay(webView, url);
        } else if (url.startsWith(WEBCHAT_PAY_SCHEME)) {
            startActivity(url);
            return true;
        }else if (url.startsWith(ALIPAYS_SCHEME)) {
            if (lookup(url))
                return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    private boolean isAlipay(final WebView view, String url) {
        boolean isIntercepted = false;
        try {
            // A failure here, such as the SDK class being absent, is caught below and treats the
            // link as not intercepted.
            if (this.mPayTask == null) {
                //反射获取PayTask
                Class<?> mClass = Class.forName("com.alipay.sdk.app.PayTask");
                Constructor<?> mConstructor = mClass.getConstructor(Activity.class);
                this.mPayTask = mConstructor.newInstance(this.mContext);
            }
            //webView H5跳转到app支付宝
            isIntercepted = ((PayTask) mPayTask).payInterceptorWithUrl(url, true, model -> {
                        // The callback may arrive off the UI thread, so the return URL is posted
                        // there before the WebView loads it. An empty return URL leaves the page
                        // unchanged.
                        String returnUrl = model.getReturnUrl();
                        // 支付完成后加载返回页面
                        if (!TextUtils.isEmpty(returnUrl)) {
                            AgentWebUtils.runInUiThread(() -> {
                                view.loadUrl(returnUrl);
                            });
                        }

                    }
            );

            if (isIntercepted) {
                LogUtils.i("info","alipay-isIntercepted:" + isIntercepted +"  url:" + url);
                return isIntercepted;
            }

        } catch (Throwable ignore) {

            if (AgentWebConfig.DEBUG) {
                ignore.printStackTrace();
            }
        }
        return isIntercepted;
    }

    /**
     * 支付宝和微信start
     */
    private void startActivity(String url) {
        try {
            Intent intent = new Intent();
            // ACTION_VIEW with the raw URL lets the system pick the app registered for the scheme.
            // If none exists, the exception is swallowed and nothing opens.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询是否有应用能处理该链接，有则跳转
     */
    private boolean lookup(String url) {
        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            // The URL is parsed as an intent URI. The steps below then clear its component,
            // selector and URI-grant flags and add the browsable category, so only activities that
            // accept browsable links can be chosen and no URI access is granted.
            Intent mIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            mIntent.setComponent(null);
            mIntent.setSelector(null);
            mIntent.setFlags(mIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // MATCH_DEFAULT_ONLY limits the check to activities that an implicit intent can start;
            // when none match, nothing is started.
            if (mPackageManager.resolveActivity(mIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                mContext.startActivity(mIntent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
