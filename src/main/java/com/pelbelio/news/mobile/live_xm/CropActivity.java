/*
 * Lets the user pan and zoom a picture passed in by Uri inside a crop frame, then saves the framed
 * area as a JPEG and hands its Uri back to the caller. onCreate wires the title bar buttons, and
 * initContentView configures the crop views and reads the input Uri, optional aspect ratio and
 * size limits from the launching Intent. The image view reports loading through mImageListener,
 * which fades the crop view in, or closes the screen on failure. Tapping the confirm text runs
 * cropAndSaveImage, whose outcome reaches the caller through setResultUri or setResultException
 * before finish.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.crop.util.BitmapLoadUtils;
import com.pelbelio.news.mobile.live_xm.crop.view.GestureCropImageView;
import com.pelbelio.news.mobile.live_xm.crop.view.OverlayView;
import com.pelbelio.news.mobile.live_xm.crop.view.TransformImageView;
import com.pelbelio.news.mobile.live_xm.crop.view.UCropView;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;

import java.io.File;
import java.io.OutputStream;

public class CropActivity extends TMActivity {
    private static final String TAG = "CropActivity";
    /**
     * Built once when the class loads, from the external storage root; imgCacheDir below is the
     * folder where each cropped output file is placed.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().toString() + File.separator + "pelbelio_news";
    public static String imgCacheDir = rootDir + "/photos";
    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    UCropView mUCropView;
    /**
     * File Uri chosen in setImageData and written by cropAndSaveImage.
     */
    private Uri mOutputUri;
    /**
     * Also returned to the caller as a fallback when saving the crop throws.
     */
    private Uri inputUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_activity_crop);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        ImageView backImg = findViewById(R.id.back_img);
        TextView backText = findViewById(R.id.back_tv);
        TextView ensureText = findViewById(R.id.ensure);
        CommonUtils.setImageColor(backImg);
        CommonUtils.setTitleColor(backText);
        CommonUtils.setTitleColor(ensureText);
        backImg.setOnClickListener(v->{
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        backText.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        ensureText.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            cropAndSaveImage();
        });
        // Runs after the title bar listeners are attached; it starts loading the image, so load
        // callbacks can finish the activity from here on.
        initContentView();
    }

    protected void initContentView() {
        mUCropView = findViewById(R.id.weixin_act_ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        // Both helpers use the two child views fetched above, so those lookups must come first.
        initCropView();
        initEvents();
    }

    private void initCropView() {
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);

        // The alpha byte AA over black darkens the area outside the frame; the dimmed layer is
        // rectangular, with a frame outline and no grid lines.
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        mOverlayView.setOvalDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);
        //数据初始化
        setImageData(getIntent());
    }

    private void setImageData(Intent intent) {
        inputUri = intent.getParcelableExtra("com.pelbelio.news.mobile.live_xm.InputUri");
        // A timestamped name such as cropImage<millis>.jpeg keeps each crop from overwriting an
        // earlier one; since the Uri is built right here, the null check below only really guards
        // inputUri.
        mOutputUri = Uri.fromFile(new File(imgCacheDir + "/cropImage" + System.currentTimeMillis() + ".jpeg"));
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                // finish does not return from this method, so the aspect ratio and size extras
                // below are still read after a failure.
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }
        //数据初始化
        if (intent.getBooleanExtra("com.pelbelio.news.mobile.live_xm.AspectRatioSet", false)) {
            float ratioX = intent.getFloatExtra("com.pelbelio.news.mobile.live_xm.AspectRatioX", 0);
            float ratioY = intent.getFloatExtra("com.pelbelio.news.mobile.live_xm.AspectRatioY", 0);
            // For example, X 16 and Y 9 give a target ratio of about 1.78; if either value is
            // zero, negative or missing, 0 is passed instead.
            if (ratioX > 0 && ratioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(ratioX / ratioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0);
            }
        }
        if (intent.getBooleanExtra("com.pelbelio.news.mobile.live_xm.MaxSizeSet", false)) {
            // The 500 defaults apply only when MaxSizeSet is true but a dimension extra is absent;
            // non-positive values are logged and no limit is set.
            int maxSizeX = intent.getIntExtra("com.pelbelio.news.mobile.live_xm.MaxSizeX", 500);
            int maxSizeY = intent.getIntExtra("com.pelbelio.news.mobile.live_xm.MaxSizeY", 500);
            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            } else {
                Log.w(TAG, "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }
    }

    protected void initEvents() {
        mGestureCropImageView.setTransformImageListener(mImageListener);
    }

    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mUCropView.setVisibility(View.VISIBLE);
                    // At the start of the fade the view becomes visible and the image is fitted to
                    // the crop bounds, so no empty space shows inside the frame.
                    mGestureCropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            mUCropView.startAnimation(animation);
        }

        @Override
        public void onLoadFailure(Exception e) {
            setResultException(e);
            finish();
        }

    };

    /**
     * Takes the cropped bitmap from the view, writes it as a JPEG at quality 100 to mOutputUri,
     * and returns that Uri with the current target ratio; the finally block closes the stream on
     * every path.
     */
    private void cropAndSaveImage() {
        OutputStream mOutputStream = null;
        try {
            Bitmap croppedBitmap = mGestureCropImageView.cropImage();
            if (croppedBitmap != null) {
                File newCreateFile = new File(mOutputUri.getPath());
                if (!newCreateFile.exists()) {
                    // The file is created before the stream is opened through the content
                    // resolver, which writes to the file Uri built in setImageData; its folder first.
                    newCreateFile.getParentFile().mkdirs();
                    newCreateFile.createNewFile();
                }
                mOutputStream = getContentResolver().openOutputStream(mOutputUri);
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);
                // Called only after compress has written the data, since the bitmap cannot be
                // drawn or compressed once recycled.
                croppedBitmap.recycle();
                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio());
                finish();
            } else setResultException(new NullPointerException("CropImageView.cropImage() returned null."));
        } catch (Exception e) {
            setResultException(e);
            // This second setResult replaces the one just made by setResultException, so the
            // caller receives the original input Uri.
            setResultUri(inputUri, mGestureCropImageView.getTargetAspectRatio());
            finish();
        } finally {
            BitmapLoadUtils.close(mOutputStream);
        }
    }

    private void setResultUri(Uri uri, float resultAspectRatio) {
        // The caller reads the OutputUri and CropAspectRatio extras under these package-prefixed
        // keys.
        setResult(RESULT_OK, new Intent()
                .putExtra("com.pelbelio.news.mobile.live_xm.OutputUri", uri)
                .putExtra("com.pelbelio.news.mobile.live_xm.CropAspectRatio", resultAspectRatio));
    }

    /**
     * The result it sets holds only a CropAspectRatio of 0 and no OutputUri, so a caller reading
     * OutputUri gets null.
     */
    private void setResultException(Throwable throwable) {
        Uri uri = getIntent().getParcelableExtra("com.pelbelio.news.mobile.live_xm.InputUri");
        setResult(RESULT_OK, new Intent()
                .putExtra("com.pelbelio.news.mobile.live_xm.CropAspectRatio", 0));
    }
}
