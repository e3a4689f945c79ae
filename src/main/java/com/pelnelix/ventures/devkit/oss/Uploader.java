/*
 * Builds an Alibaba OSS client once, in the constructor, and relays its upload progress,
 * completion and failure to the listener passed to the latest upload call. The endpoint, bucket
 * and STS URL come from the given OssConfig only when all three are set; otherwise all three come
 * from TmDevkit. The STS server gives the client temporary credentials. A custom domain from
 * TmDevkit, if set, replaces the URL reported on completion.
 */
package com.pelnelix.ventures.devkit.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.utils.HttpUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;

public class Uploader {

    private OssService mService;
    /**
     * Replaced on every upload call and read when each event arrives, so if two uploads overlap,
     * both report to the most recent listener.
     */
    private OnUploadListener mOnUploadListener;

    public Uploader(Context context, OssConfig config) {
        Callback callback = new Callback() {
            @Override
            public void updateProgress(int progress) {
                if (mOnUploadListener != null) {
                    mOnUploadListener.updateProgress(progress);
                }
            }

            @Override
            public void uploadComplete(String url, String objectKey) {
                if (mOnUploadListener != null) {
                    if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getOssCustomDomain())) {
                        // The object key is URL-encoded as UTF-8 and appended to the custom domain
                        // after a slash. The URL supplied by the service is then ignored.
                        String cdnUrl = TmDevkit.getInstance().getOssCustomDomain() + "/" + HttpUtil.urlEncode(objectKey, "utf-8");
                        mOnUploadListener.uploadComplete(cdnUrl);
                    } else {
                        mOnUploadListener.uploadComplete(url);
                    }
                }
            }

            @Override
            public void uploadFail(String msg) {
                if (mOnUploadListener != null) {
                    mOnUploadListener.uploadFail(msg);
                }
            }
        };
        String endpoint;
        String bucket;
        String stsUrl;
        // A partial config is discarded as a whole: if any one of the three fields is empty, none
        // of the given values are used.
        if (config == null || TextUtils.isEmpty(config.endPoint) || TextUtils.isEmpty(config.bucket) || TextUtils.isEmpty(config.stsUrl)) {
            endpoint = TmDevkit.getInstance().getOssEndpoint();
            bucket = TmDevkit.getInstance().getOssBucketName();
            // The domain parameter is joined with "?", so the STS URL must not already carry a
            // query string.
            stsUrl = TmDevkit.getInstance().getOssStsServerUrl() + "?domain=" + TMServerConfig.BASE_URL;
        } else {
            endpoint = config.endPoint;
            if (!config.endPoint.contains("http")) {
                endpoint = "http://" + endpoint;
            }
            bucket = config.bucket;
            stsUrl = config.stsUrl + "?domain=" + TMServerConfig.BASE_URL;
        }
        mService = initOss(context, endpoint, bucket, stsUrl, callback);
    }

    private OssService initOss(Context context, String endPoint, String bucket, String stsServer, Callback callback) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The application context is used so the client does not hold on to the caller's activity.
        OSSClient oss = new OSSClient(context.getApplicationContext(), endPoint, credentialProvider, conf);
        // Turns on logging across the OSS SDK, not just for this client.
        OSSLog.enableLog(); // 开启OSS日志
        return new OssService(oss, bucket, callback);
    }

    /**
     * @param objectName 图片名称
     * @param imgPath    图片地址
     * @param onUpload   上传回调
     */
    public void upload(String objectName, String imgPath, OnUploadListener onUpload) {
        // Set before the put starts so that the first progress event already reaches this
        // listener.
        mOnUploadListener = onUpload;
        mService.asyncPutImage(objectName, imgPath); // 此处填写图片名称，图片的一堆资源路径
    }


}
