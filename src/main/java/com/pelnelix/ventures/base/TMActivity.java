/*
 * Lets a picked image set or video be uploaded and reported back as JSON. onActivityResult takes
 * the Matisse picker paths and calls getUploadConfig once per file. getUploadConfig fetches an
 * upload configuration, then sends the file either through TMUploadUtil on a background thread or
 * through the model manager's local file upload. Each returned URL is appended to the shared list
 * mTempAlreadyUploadPic, and checkUpload is called. When the batch is complete, checkUpload sends
 * the same JSON to the Cordova callback and to the Upload listener, whichever are set. Every
 * resume and theme change re-applies the status-bar style.
 */
package com.pelnelix.ventures.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.utils.FileUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.model.TMUploadUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil2;
import com.pelnelix.ventures.tools.TMText;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

public class TMActivity extends AppCompatActivity implements View.OnClickListener, TMThemeManager.OnThemeChangeListener {

    /**
     * Receives the result JSON or the text "上传失败". When null, only mUpload is told.
     */
    private CallbackContext callBackContext;
    /**
     * True only when setCallBackContext got dialogMode 1. It controls showing and dismissing pd1.
     * It also controls whether checkUpload reports success: it reports only when the dialog is off
     * or still showing.
     */
    private boolean mNeedShowDialog;
    private TMModelManager tmModelManager;
    private ProgressDialog pd1;
    /**
     * Second listener besides callBackContext. Every result and error goes to both when both are
     * set.
     */
    private Upload mUpload;
    /**
     * Passed as-is to TMUploadUtil.uploadImage. The success callback builds URLs from the
     * OSSClient handed back to it, not from this field.
     */
    private OSSClient oss;
    private final static int PICK_IMG = 12131;         //请求码-选图片
    private final static int PICK_VIDEO = 12132;         //请求码-选视频
    /**
     * Holds PICK_IMG or PICK_VIDEO for the last non-empty pick. The initial 1 matches neither, so
     * checkUpload ignores image completion until an image batch starts.
     */
    private int currentUploadType = 1;
    /**
     * Number of image paths in the current pick. The image batch is complete when the collected
     * URL count equals this.
     */
    private int tempNeedUploadSize = 0;
    /**
     * URLs collected for the current batch, in the order uploads finish rather than pick order.
     * Reset on each pick and after each report.
     */
    private List<String> mTempAlreadyUploadPic = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Cover-image URL and video URL of the current video pick. The video result is reported only
     * when both are non-empty.
     */
    private String tempVideoI = "";
    private String tempVideoV = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","savedInstanceState:"+savedInstanceState);
        if(savedInstanceState!=null){//从保存状态恢复时重新打开启动页
            String packageName = getPackageName();
            String cls = packageName + ".splash";
            // The string is used as an intent action, not a class name. A matching intent filter
            // must exist for the splash screen to open. This onCreate still continues to its end
            // afterwards.
            Intent intent = new Intent(cls);
            // CLEAR_TASK together with NEW_TASK drops the restored task, so the app starts again
            // from the splash screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Paired with the unregister in onDestroy.
        TMThemeManager.registerThemeChangeListener(this);

        tmModelManager = TMModelManager.getInstance(TMActivity.this);
        // A single dialog is reused for every upload and shown only in dialog mode.
        pd1 = new ProgressDialog(this);
        pd1.setTitle("文件上传中");
        pd1.setMessage("文件正在上传中,请稍后...");
        pd1.setCancelable(true);//设置是否可以通过点击Back键取消
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the status-bar style each time the activity comes to the front.
        onThemeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
        // The dialog is only ever shown in dialog mode, so it is only dismissed in that mode.
        if (pd1 != null && mNeedShowDialog) {
            pd1.dismiss();
        }
        if(mUpload!=null){
            mUpload =null;
        }

    }

    /**
     * Switches the status bar to light mode only when the stored text colour is exactly "#000000".
     * Any other value leaves it unchanged. Subclasses may override this.
     */
    protected void initTheme() {
        if (TMSharedPUtil.getTMStatusBarTextColor(this).equals("#000000")) {
            TMStatusBarUtil2.StatusBarLightMode(this);
        }
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onClick(View v) {
        // Overrides that skip super lose this tracking report.
        AutoTrackerAgent.onViewClick(v);
    }

    /**
     * Only the two picker request codes are handled; any other code does nothing here. A null data
     * intent, as when the picker is left without a choice, is reported as success with empty lists
     * rather than as an error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择照片
        switch (requestCode) {
            case PICK_IMG:
                // Reset first so URLs left from an earlier batch never count toward this one.
                mTempAlreadyUploadPic = new ArrayList<>();
                if (data == null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    // Image cancel answers with both keys, "fileUrls" and "converImages", each an
                    // empty list.
                    tempMap.put("fileUrls", new ArrayList<String>());
                    tempMap.put("converImages", new ArrayList<String>());
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(tempMap));
                    }
                    if (mUpload != null) {
                        mUpload.onSuccess(gson.toJson(tempMap));
                    }
                    return;
                }
                if (mNeedShowDialog) {
                    pd1.show();
                }
                currentUploadType = PICK_IMG;

                List<String> tempPicList = Matisse.obtainPathResult(data);        //获取图片的路径，可能会有多张
                Log.i("xxx image", gson.toJson(tempPicList));
                // Example: three paths give tempNeedUploadSize 3. Each path gets its own config
                // request and upload, and the result is sent when the third URL arrives.
                tempNeedUploadSize = tempPicList.size();

                for (int i = 0; i < tempPicList.size(); i++) {
                    // Each file gets a fresh name from TMText.getFileName(). All requests start at
                    // once, so fileUrls ends up in completion order.
                    getUploadConfig(tempPicList.get(i), TMText.getFileName(),"image");
                }
                break;
            case PICK_VIDEO:
                mTempAlreadyUploadPic = new ArrayList<>();
                if (data == null) {
                    Map<String, Object> tempMap = new HashMap<>();
                    // Video cancel answers with only "fileUrls".
                    tempMap.put("fileUrls", new ArrayList<String>());
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(tempMap));
                    }
                    if (mUpload != null) {
                        mUpload.onSuccess(gson.toJson(tempMap));
                    }
                    return;
                }
                if (mNeedShowDialog) {
                    pd1.show();
                }
                currentUploadType = PICK_VIDEO;
                tempPicList = Matisse.obtainPathResult(data);        //获取视频的路径
                // Cleared before both uploads start, so checkUpload waits for two fresh URLs.
                tempVideoI = "";
                tempVideoV = "";
                // The name's ".png" is swapped for ".mp4". Example: "a.png" becomes "a.mp4".
                getUploadConfig(tempPicList.get(0), TMText.getFileName().replace(".png", ".mp4"),"video_v");        //上传视频

                // The cover is the frame getFrameAtTime() returns with no time given. It is
                // written to an image file and uploaded as "video_i".
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(tempPicList.get(0));
                Bitmap bitmap = retriever.getFrameAtTime();

                try {
                    File file = FileUtil.createImageFile(bitmap, this);
                    getUploadConfig(file.getAbsolutePath(), TMText.getFileName(),"video_i");     //上传视频封面

                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("xxx video", gson.toJson(tempPicList));
                break;
        }
    }

    /**
     * Works in two steps: first request an upload configuration, then upload with the method it
     * names. uploadContentType is "image", "video_v" or "video_i" and decides which video slot, if
     * any, the resulting URL fills. A failure at either step sends "上传失败" to both listeners and
     * dismisses the dialog. A cancel only dismisses the dialog.
     */
    private void getUploadConfig(final String imagePath, final String fileName, final String uploadContentType) {
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {
            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                if (callBackContext != null) {
                    callBackContext.error("上传失败");
                }
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
                if (mUpload != null) {
                    mUpload.onError("上传失败");
                }
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
            }

            @Override
            public void onNext(Object tag, int id, String note, TMResponse uploadConfigBeanTMResponse) {
                // A non-200 answer shows a toast, reports an error to listeners and closes the
                // dialog.
                if (uploadConfigBeanTMResponse.getCode() != 200) {
                    Toast.makeText(TMActivity.this, uploadConfigBeanTMResponse.getMsg(), Toast.LENGTH_LONG).show();
                    if (callBackContext != null) {
                        callBackContext.error("上传失败");
                    }
                    if (pd1 != null && mNeedShowDialog) {
                        pd1.dismiss();
                    }
                    if (mUpload != null) {
                        mUpload.onError("上传失败");
                    }
                    return;
                }
                Log.i(TAG, "onNext");
                // Gson turns untyped JSON objects into LinkedTreeMap, so the data is cast to read
                // keys. Only answers carrying "upload_type" lead to an upload.
                final LinkedTreeMap uploadInfo = (LinkedTreeMap) uploadConfigBeanTMResponse.getData();
                if (uploadInfo.containsKey("upload_type")) {
                    if (uploadInfo.get("upload_type").toString().equals("oss")) {

                        //使用阿里云OSS
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new TMUploadUtil().uploadImage(TMActivity.this, oss, fileName, imagePath, uploadInfo, new TMUploadUtil.OnAsyncUpLoadListener() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result, Object callbackResult, final OSSClient o) {
                                        Log.i("XXX", gson.toJson(result) + "directory:" + callbackResult.toString());
                                        Log.i("XXX name", o.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName));
                                        // Runs the URL bookkeeping, checkUpload and the dialog
                                        // dismissal on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Public object URL for this file. If the config has
                                                // a non-empty "cdn", the prefix produced for an
                                                // empty object name is replaced by the cdn value
                                                // plus "/". Example: prefix P plus "x.png" becomes
                                                // cdn + "/x.png".
                                                String tempName = o.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName);
                                                if (uploadInfo.get("cdn") != null && !TextUtils.isEmpty(uploadInfo.get("cdn").toString())) {
                                                    tempName = tempName.replace(o.presignPublicObjectURL(uploadInfo.get("bucket").toString(), ""), uploadInfo.get("cdn").toString() + "/");
                                                }
                                                Log.i("XXX final name", tempName);
                                                if (!TextUtils.isEmpty(tempName)) {
                                                    // The URL is added to the shared list, and a video
                                                    // URL or cover URL also fills its slot, before
                                                    // checkUpload decides whether the batch is done.
                                                    mTempAlreadyUploadPic.add(tempName);
                                                    if (uploadContentType.equals("video_v")) {
                                                        tempVideoV = tempName;
                                                    } else if (uploadContentType.equals("video_i")) {
                                                        tempVideoI = tempName;
                                                    }
                                                    checkUpload(mTempAlreadyUploadPic,uploadContentType);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, Object callbackResult, ServiceException error) {
                                        if (callBackContext != null) {
                                            callBackContext.error("上传失败");
                                        }
                                        if (pd1 != null && mNeedShowDialog) {
                                            pd1.dismiss();
                                        }
                                        if (mUpload != null) {
                                            mUpload.onError("上传失败");
                                        }
                                    }

                                    @Override
                                    public void onProgress(PutObjectRequest request, Long currentProgress, Long totalLength) {

                                    }
                                });
                            }
                        }).start();
                    } else {
                        //使用本地服务
                        tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                            @Override
                            public void onError(Object tag, Throwable e) {
                                Log.i(TAG, "xxx:onError " + e.getMessage());
                                if (callBackContext != null) {
                                    callBackContext.error("上传失败");
                                }
                                if (pd1 != null && mNeedShowDialog) {
                                    pd1.dismiss();
                                }
                                if (mUpload != null) {
                                    mUpload.onError("上传失败");
                                }
                            }

                            @Override
                            public void onCancel(Object tag, Throwable cause) {
                                Log.i(TAG, "xxx:onCancel ");
                                if (pd1 != null && mNeedShowDialog) {
                                    pd1.dismiss();
                                }
                            }

                            @Override
                            public void onNext(Object tag, int id, String note, TMResponse fileUploadBeanTMResponse) {
                                Log.i(TAG, "xxx:fileUpload " + gson.toJson(fileUploadBeanTMResponse));
                                if (fileUploadBeanTMResponse.getCode() != 200) {
                                    Toast.makeText(TMActivity.this, fileUploadBeanTMResponse.getMsg(), Toast.LENGTH_LONG).show();

                                    if (callBackContext != null) {
                                        callBackContext.error("上传失败");
                                    }
                                    if (pd1 != null && mNeedShowDialog) {
                                        pd1.dismiss();
                                    }
                                    if (mUpload != null) {
                                        mUpload.onError("上传失败");
                                    }

                                } else {
                                    // Round-trips the data through Gson to get a JsonObject
                                    // whatever type getData returns. Only a non-empty "url" string
                                    // is collected.
                                    JsonObject object = gson.fromJson(gson.toJson(fileUploadBeanTMResponse.getData()), JsonObject.class);
                                    if (object != null) {
                                        if (object.has("url") && !TextUtils.isEmpty(object.get("url").getAsString())) {
                                            String tempName = object.get("url").getAsString();
                                            if (!TextUtils.isEmpty(tempName)) {
                                                mTempAlreadyUploadPic.add(tempName);
                                                if (uploadContentType.equals("video_v")) {
                                                    tempVideoV = tempName;
                                                } else if (uploadContentType.equals("video_i")) {
                                                    tempVideoI = tempName;
                                                }
                                                checkUpload(mTempAlreadyUploadPic,uploadContentType);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Has two modes. For video types it waits until both tempVideoV and tempVideoI are set, in
     * either arrival order, then reports {"fileUrls":[video],"converImages":[cover]}. For images
     * it reports {"fileUrls":[...]} once the count reaches tempNeedUploadSize, and only during an
     * image batch. After reporting, both modes reset their state and dismiss the dialog. The
     * parameter shadows the field, so resets go through this.
     */
    private void checkUpload(List<String> mTempAlreadyUploadPic,String uploadContentType) {
        if(  uploadContentType.equals("video_i")  || uploadContentType.equals("video_v") ){
            if(TextUtils.isEmpty(tempVideoI) ||  TextUtils.isEmpty(tempVideoV)){
                return;
            }

            List<String> tempVideoList = new ArrayList<>();
            List<String> tempImageList = new ArrayList<>();
            tempVideoList.add(tempVideoV);
            tempImageList.add(tempVideoI);
            Map<String, Object> tempMap2 = new HashMap<>();
            tempMap2.put("converImages", tempImageList);
            tempMap2.put("fileUrls", tempVideoList);
            // In dialog mode, a dialog already closed with Back suppresses the success report. The
            // reset below still runs.
            if (!mNeedShowDialog || pd1.isShowing()) {
                if (callBackContext != null) {
                    callBackContext.success(gson.toJson(tempMap2));
                }
                if (mUpload != null) {
                    mUpload.onSuccess(gson.toJson(tempMap2));
                }
            }

            this.mTempAlreadyUploadPic = new ArrayList<>();
            tempVideoI = "";
            tempVideoV = "";
            if (pd1 != null && mNeedShowDialog) {
                pd1.dismiss();
            }
            return;
        }


        if (currentUploadType != PICK_IMG) {
            return;
        }
        // Example: with tempNeedUploadSize 3, the first two calls fall through and the third
        // reports.
        if (mTempAlreadyUploadPic.size() == tempNeedUploadSize) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("fileUrls", mTempAlreadyUploadPic);
                if (!mNeedShowDialog || pd1.isShowing()) {
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(tempMap));
                    }
                    if (mUpload != null) {
                        mUpload.onSuccess(gson.toJson(tempMap));
                    }
                }
                this.mTempAlreadyUploadPic = new ArrayList<>();
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
        }
    }


    /**
     * dialogMode 1 turns the dialog on; any other value turns it off. The stored mode is read on
     * every later upload event.
     */
    public void setCallBackContext(CallbackContext callBackContext, int dialogMode) {
        this.callBackContext = callBackContext;
        this.mNeedShowDialog = dialogMode == 1 ? true : false;
    }

    public CallbackContext getCallBackContext() {
        return callBackContext;
    }

    /**
     * Listener alternative to the Cordova callback. It receives the same JSON strings and the same
     * "上传失败" text.
     */
    public interface   Upload{
        void onSuccess(String jsonStr);
        void onError(String msg);
        void onCancel();
    }

    public Upload getmUpload() {
        return mUpload;
    }

    public void setmUpload(Upload mUpload) {
        this.mUpload = mUpload;
    }

}
