/*
 * Wraps an OSSClient and a bucket to upload local files asynchronously. Progress, then either the
 * public URL with the object key or a failure message, go to a single Callback. Every upload from
 * one instance reports to that same Callback, so concurrent uploads share it.
 */
package com.pelnelix.ventures.devkit.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Puts local files into one OSS bucket; the callback runs on the OSS SDK's threads.
 */
public class OssService {

    private final OSSClient mOss;
    private final String mBucket;
    private final Callback mCallback;

    public OssService(OSSClient oss, String bucket, Callback callback) {
        mOss = oss;
        mBucket = bucket;
        mCallback = callback;
    }

    /** Uploads the file at path as objectName. */
    public void asyncPutImage(final String objectName, String path) {
        PutObjectRequest put = new PutObjectRequest(mBucket, objectName, path);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // Skips reports whose total is unknown, so there is no division by zero; e.g. 512 of
            // 2048 bytes gives 25. The sizes are longs, so the multiply does not overflow for
            // large files.
            if (totalSize > 0) {
                mCallback.updateProgress((int) (currentSize * 100 / totalSize));
            }
        });
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built from the bucket and key; the key is passed as well so callers
                // can refer to the object later.
                mCallback.uploadComplete(mOss.presignPublicObjectURL(mBucket, objectName), objectName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The server's raw message wins over the client error; with neither present, an
                // empty message is sent.
                String msg = serviceException != null ? serviceException.getRawMessage()
                        : clientException != null ? clientException.getMessage() : "";
                mCallback.uploadFail(msg);
            }
        });
    }
}
