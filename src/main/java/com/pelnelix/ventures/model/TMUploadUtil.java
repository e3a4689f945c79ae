/*
 * Uploads a local file to an OSS bucket with temporary STS credentials and reports progress,
 * success and failure to a listener the caller supplies. It also offers a helper that makes a
 * random client-name JSON string. uploadImage reads the credentials and endpoint from the
 * uploadInfo map and builds a fresh client with fixed timeouts and retries. It then hands off to
 * asyncUpLoad, which sends the put request and maps the SDK callbacks onto the listener.
 * uploadInfo must carry sts_info, endpoint and bucket entries, or the toString calls throw
 * NullPointerException.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Random;

public class TMUploadUtil {

    //随机生成6位字符串
    public static String getRandom(){
        // Each of the 6 characters is drawn from the 62 letters and digits, so the same character
        // may appear more than once.
        String random;
        Random rand = new Random();
        String randStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer buf = new StringBuffer();
        for(int i=0 ; i<6 ; i++){
            int ind = rand.nextInt(randStr.length());
            char chartmp = randStr.charAt(ind);
            buf.append(chartmp);
        }
        random = String.valueOf(buf);
        //创建支持key-value存储的JSONObject对象
        JsonObject commentJson = new JsonObject();
        //填充数据
        commentJson.addProperty("client_name", random);
        // Returns JSON, not the bare string: a draw of aB3xYz yields {"client_name":"aB3xYz"}.
        return commentJson.toString();
    }
    /**
     * Builds a new client for every upload from the sts_info credentials, so each call uses
     * whatever token uploadInfo carries at that moment. The put runs asynchronously, and this
     * method returns before it finishes.
     */
    public void uploadImage(Context context, OSSClient oss, String objectPath, String uploadFilePath, LinkedTreeMap uploadInfo, OnAsyncUpLoadListener onAsyncUpLoadListener) {
        LinkedTreeMap stsInfo = ((LinkedTreeMap) uploadInfo.get("sts_info"));
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(stsInfo.get("AccessKeyId").toString(),
                stsInfo.get("AccessKeySecret").toString(), stsInfo.get("SecurityToken").toString());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog(); // 开启OSS日志
        // The same endpoint string is read again in asyncUpLoad to derive the address passed to
        // onSuccess.
        OSSClient tempOss = new OSSClient(context, uploadInfo.get("endpoint").toString(), credentialProvider, conf);
        asyncUpLoad(
                objectPath,
                uploadFilePath,
                uploadInfo,
                onAsyncUpLoadListener,
                tempOss);
    }
    /**
     * onSuccess receives the bucket's base address as imgURL, together with the client that
     * performed the upload.
     */
    public interface OnAsyncUpLoadListener {
        void onSuccess(PutObjectRequest request, PutObjectResult result, Object imgURL, OSSClient oss);

        void onProgress(PutObjectRequest request, Long currentSize, Long totalSize);

        void onFailure(PutObjectRequest request, Object clientException, ServiceException serviceException);
    }
    /**
     * Returns silently when either path is empty, so in that case the listener gets no callback at
     * all.
     */
    private void asyncUpLoad(String objectName, String filePath, LinkedTreeMap uploadInfo, OnAsyncUpLoadListener onAsyncUpLoadListener, OSSClient oss) {
        if (TextUtils.isEmpty(objectName)) {
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // 构造上传请求

        String bucketName = uploadInfo.get("bucket").toString();
        // objectName becomes the object key inside the bucket, and filePath names the local file
        // the SDK reads.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectName, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Forwards each progress tick to the listener before logging it.
                onAsyncUpLoadListener.onProgress(putObjectRequest, currentSize, totalSize);
                Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize");
            }
        });


        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                // Derives the bucket host by inserting the bucket name before oss-cn: endpoint
                // oss-cn-east.host with bucket pics gives pics.oss-cn-east.host/. String.replace
                // changes every occurrence, and an endpoint without oss-cn comes back unchanged
                // plus the slash. The object name is not part of this address.
                String imgUrl = uploadInfo.get("endpoint").toString().replace("oss-cn", uploadInfo.get("bucket").toString() + ".oss-cn") + "/";
                // The listener is told before the logging lines run.
                onAsyncUpLoadListener.onSuccess(request, result, imgUrl, oss);
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The listener hears about a failure when a client exception, a service exception
                // or both are present.
                if (clientExcepion != null || serviceException != null) {
                    onAsyncUpLoadListener.onFailure(request, clientExcepion, serviceException);
                }
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // The listener has already been called above, so these lines only log the service
                // error fields.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
