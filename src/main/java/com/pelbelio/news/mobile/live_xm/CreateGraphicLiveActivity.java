/*
 * Lets the user compose a post for a live stream: text with a shown count against 300, plus at
 * most one image or video picked from the gallery or captured with the camera. onCreate loads the
 * request header and calls getConfig, which builds the Uploader. In V2 mode the Uploader is built
 * later, from a network reply; otherwise it is built at once from devkit settings.
 * onActivityResult stores the chosen media's path and type in fields. send then uploads that file,
 * if there is one, and hands the upload result to postLive, which posts to the V1 or V2 endpoint.
 * Subscriptions are gathered in disposables and cleared in onDestroy.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.UploadImageConfig;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tools.Glide4Engine;
import org.quavetor.app.widget.SelectPhotoBottom;
import com.pelbelio.news.mobile.live_xm.view.TakeVideoActivity;
import com.ixnevex.matisse.Matisse;
import com.ixnevex.matisse.MimeType;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.oss.OnUploadListener;
import com.pelnelix.ventures.devkit.oss.OssConfig;
import com.pelnelix.ventures.devkit.oss.Uploader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文直播发送Activity
 */

public class CreateGraphicLiveActivity extends TMActivity {

    /**
     * Request codes that tell onActivityResult which of the three media sources replied; they must
     * differ from each other.
     */
    public static final int REQUEST_IMAGE = 1002;
    public static final int REQUEST_VIDEO = 1003;
    public static final int REQUEST_TAKE_IMAGE_VIDEO = 1004;

    /**
     * Read from the "live_id" intent extra, 0 when absent, and copied into every request
     * newRequest builds.
     */
    private int mLiveId;
    private ImageView imvCover;
    private ImageView imageDelete;

    /**
     * Path of the chosen media; null or empty makes send post text only. Set by onActivityResult
     * and cleared by the delete button.
     */
    private String mUploadFilePath;

    private EditText mEditText;
    private TextView mTvCount;

    /**
     * Content type sent with the uploaded media: 2 for an image, 4 for a video, as set in
     * onActivityResult.
     */
    private int mFileType;

    private SelectPhotoBottom mSelectPhotoBottom;

    private Disposables disposables = new Disposables();

    /**
     * Null until getConfig assigns it; in V2 mode that happens only after the config request
     * answers, so send checks for null.
     */
    private Uploader mUploader;

    private LoadingDialog mLoadingDialog;

    /**
     * Headers sent with getLiveConfig; replaced by the stored config's header map when a config
     * exists.
     */
    private Map<String,Object> header = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_graphic_live);
        // 直播ID
        mLiveId = getIntent().getIntExtra("live_id",0);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour string
        // cannot be parsed.
        int tmThemeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));

        CommonUtils.initTitleBar(this,findViewById(R.id.graphic_frame));
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // Without a stored config, the default map gets only a "domain" entry set to the server
        // base URL.
        if (config != null) {
            header = config.header;
        } else {
            header.put("domain", TMServerConfig.BASE_URL);
        }

        // Must run after header is filled, because the V2 config request sends it.
        getConfig();

        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable, so the dialog stays up while an upload or post runs; only the callbacks
        // in send and postLive dismiss it.
        mLoadingDialog.setCancelable(false);

        Button create = findViewById(R.id.create_btn);
        imvCover = findViewById(R.id.choose_image);
        mEditText = findViewById(R.id.edit_review);
        View backText = findViewById(R.id.graphic_back_text);
        mTvCount = findViewById(R.id.tv_count);
        imageDelete = findViewById(R.id.image_delete);

        create.setBackgroundColor(tmThemeColor);

        create.setOnClickListener(v -> {send();});

        // mSelectPhotoBottom is created by initSelectPhoto at the end of onCreate; it is read only
        // on a tap, after onCreate has finished.
        imvCover.setOnClickListener(v -> mSelectPhotoBottom.show());

        backText.setOnClickListener(v -> finish());

        // Clears the path so send falls back to text only; mFileType is left as is but unused,
        // since newRequest adds media only for a non-empty result.
        imageDelete.setOnClickListener(v -> {
            imvCover.setImageResource(R.mipmap.live_img_choose_photo);
            mUploadFilePath = null;
            imageDelete.setVisibility(View.GONE);
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows the length against 300, for example "12/300"; this listener does not
                // cut the text.
                mTvCount.setText(s.length()+"/300");
            }
        });

        initSelectPhoto();

    }

    /**
     * Builds mUploader. In V2 mode the OSS settings come from the tenant config returned by
     * getLiveConfig; otherwise they come from TmDevkit right away.
     */
    private void getConfig() {
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            Disposable disposable = Api2.getService()
                    .getLiveConfig(header)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> {
                        // Null-safe walk down the reply; a missing level at any depth gives a null
                        // upload config.
                        UploadImageConfig uploadImageConfig = it == null || it.data == null || it.data.tenantInfo == null
                                || it.data.tenantInfo.configJson == null ? null : it.data.tenantInfo.configJson.uploadConfig;
                        // An incomplete upload config (no endpoint, bucket or STS URL) gives an
                        // Uploader built with a null config.
                        if (uploadImageConfig == null
                                || TextUtils.isEmpty(uploadImageConfig.endPoint)
                                || TextUtils.isEmpty(uploadImageConfig.bucket)
                                || TextUtils.isEmpty(uploadImageConfig.stsUrl)) {
                            mUploader = new Uploader(this, null);
                        } else {
                            OssConfig ossConfig = new OssConfig();
                            ossConfig.endPoint = "http://" + uploadImageConfig.endPoint;
                            ossConfig.bucket = uploadImageConfig.bucket;
                            ossConfig.stsUrl = uploadImageConfig.stsUrl;
                            mUploader = new Uploader(this, ossConfig);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        // An Uploader is still assigned on error, so send does not keep answering
                        // "loading config".
                        mUploader = new Uploader(this, null);
                    });
            // Kept so onDestroy can clear the subscription if the activity closes before the
            // reply.
            disposables.add(disposable);
        } else {
            // Non-V2 path is synchronous, so mUploader is set before onCreate returns.
            OssConfig ossConfig = new OssConfig();
            ossConfig.bucket = TmDevkit.getInstance().getOssBucketName();
            ossConfig.endPoint = TmDevkit.getInstance().getOssEndpoint();
            ossConfig.stsUrl = TmDevkit.getInstance().getOssStsServerUrl();
            mUploader = new Uploader(this, ossConfig);
        }

    }

    /**
     * 选择视频
     */
    private void pickVideo() {
        // Single-video gallery picker; its result comes back under REQUEST_VIDEO.
        Matisse.from(this)
                .choose(MimeType.ofVideo())
                .showSingleMediaType(true)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_VIDEO);
    }

    /**
     * 选择图片
     */
    private void pickPhoto() {
        // Single-image gallery picker; its result comes back under REQUEST_IMAGE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .maxSelectable(1)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_IMAGE);
    }

    private void initSelectPhoto(){
        mSelectPhotoBottom = new SelectPhotoBottom(this);
        mSelectPhotoBottom.setOnSelectListener(new SelectPhotoBottom.OnSelectedListener() {

            @Override
            public void onTakePhoto() {
                // Asks for microphone, camera and storage permissions, then opens the capture
                // screen for REQUEST_TAKE_IMAGE_VIDEO; a refusal only shows a toast.
                AndPermission.with(CreateGraphicLiveActivity.this)
                        .permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                TakeVideoActivity.start(CreateGraphicLiveActivity.this, REQUEST_TAKE_IMAGE_VIDEO);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(CreateGraphicLiveActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }).start();
            }

            @Override
            public void onPickPhoto() {
                pickPhoto();
            }

            @Override
            public void onPickVideo() {
                pickVideo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection in place.
        if(Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQUEST_IMAGE){
            // maxSelectable(1) means at most one path; only the first is used.
            List<String> list = Matisse.obtainPathResult(data);
            if (list != null && !list.isEmpty()) {
                mUploadFilePath = list.get(0);
                mFileType = 2;
            }
        } else if (requestCode == REQUEST_VIDEO){
            if (data != null) {
                // The video picker's result is read from the "extra_result_video_uri" extra
                // instead of Matisse's path list.
                mUploadFilePath = data.getStringExtra("extra_result_video_uri");
                mFileType = 4;
            }
        } else if (requestCode == REQUEST_TAKE_IMAGE_VIDEO) {
            if (data == null) return;
            mUploadFilePath = TakeVideoActivity.obtain(data);
            // TakeVideoActivity.isPicture decides the type of a capture, since the capture screen
            // can return either kind.
            if (TakeVideoActivity.isPicture(mUploadFilePath)) {
                // 图片
                mFileType = 2;
            }else {
                // 视频
                mFileType = 4;
            }
        }
        // Runs for every OK result, showing whatever path is now stored in the cover view and
        // revealing the delete button.
        Glide.with(this).load(mUploadFilePath).into(imvCover);
        if (imageDelete.getVisibility() == View.GONE) imageDelete.setVisibility(View.VISIBLE);
    }

    /**
     * With no media, posts the text if there is any. With media, uploads the file first and posts
     * only after uploadComplete.
     */
    public void send() {
        TMUser user = TMSharedPUtil.getTMUser(this);

        if (TextUtils.isEmpty(mUploadFilePath)) {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                mLoadingDialog.show();
                postLive(user, null);
            }else {
                Toast.makeText(this,"发送内容为空",Toast.LENGTH_SHORT).show();
            }
        }else {
            // In V2 mode the config reply may not have arrived yet.
            if (mUploader == null) {
                Toast.makeText(this,"正在加载配置，请稍后再试",Toast.LENGTH_SHORT).show();
                return;
            }
            mLoadingDialog.show();
            // The object key joins the current millis and the member id as text; for example 1000
            // and 42 give "100042".
            String key = System.currentTimeMillis() + "" + user.getMember_id();
            mUploader.upload(key, mUploadFilePath, new OnUploadListener() {
                @Override
                public void updateProgress(int progress) {

                }

                @Override
                public void uploadComplete(String result) {
                    // The uploader's result string becomes the media entry of the post.
                    postLive(user, result);
                }

                @Override
                public void uploadFail(String error) {
                    // A failed upload only logs and hides the dialog; the user gets no toast and
                    // the selection is kept.
                    Log.e("Create", error);
                    mLoadingDialog.dismiss();
                }
            });
        }

    }

    /**
     * Always adds a type 1 text entry first, even when the text is empty, then a media entry when
     * result is non-empty. For example, "hi" with result "r" and type 2 gives
     * [{1,["hi"]},{2,["r"]}].
     */
    private ImageRequest newRequest(TMUser user, String result) {
        ImageRequest ir = new ImageRequest();
        ir.avatar = user.getHead_pic();
        ir.memberId = user.getMember_id();
        ir.liveId = mLiveId;
        ir.userName = CommonUtils.getUserName(user);
        List<ImageRequest.Content> contents = new ArrayList<>();
        ImageRequest.Content content = new ImageRequest.Content();
        content.type = 1;
        content.contentStr = new ArrayList<>();
        String text = mEditText.getText().toString();
        content.contentStr.add(text);
        contents.add(content);

        if (!TextUtils.isEmpty(result)) {
            content = new ImageRequest.Content();
            content.type = mFileType;
            content.contentStr = new ArrayList<>();
            content.contentStr.add(result);
            contents.add(content);
        }

        ir.contentList = contents;
        return ir;
    }

    private void postLive(TMUser user, String result) {
        ImageRequest ir = newRequest(user, result);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // V2 posts with the stored config's header map rather than the header field; otherwise the
        // V1 Api is used with no header.
        Disposable disposable = (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2") ? Api2.getService().sendLiveImageV2(config.header,ir) : Api.getInstance().service.sendLiveImage(ir))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            mLoadingDialog.dismiss();
                            Toast.makeText(CreateGraphicLiveActivity.this,"发送成功", Toast.LENGTH_SHORT).show();
                            // Closes only on success; on failure the screen stays open with its
                            // input so the user can retry.
                            CreateGraphicLiveActivity.this.finish();
                        },throwable -> {
                            mLoadingDialog.dismiss();
                            throwable.printStackTrace();
                            Toast.makeText(CreateGraphicLiveActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                        });
        disposables.add(disposable);

    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so subscriptions from getConfig and postLive are cleared
        // while the activity still exists.
        disposables.clear();
        super.onDestroy();
    }
}
