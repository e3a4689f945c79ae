/*
 * Decodes the whole picture from a content Uri into mBitmap, which subclasses read to crop, and
 * shows it fitted and centred. Success reaches the listener later through post, while failure
 * reaches it at once; without a listener a failure is thrown to the caller.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelbelio.news.mobile.live_xm.crop.util.BitmapLoadUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture to crop, loaded from a Uri, and tells its listener when it is there.
 */
public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * Null until a load succeeds; a failed load keeps the previous picture.
     */
    protected Bitmap mBitmap;
    protected TransformImageListener mListener;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        mListener = listener;
    }

    /** Loads the picture; the listener hears onLoadComplete, or onLoadFailure. */
    public void setImageUri(Uri uri) throws Exception {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            // Decodes at full size; decodeStream returns null for data it can't read, and that
            // null is turned into an error.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not a picture: " + uri);
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            // Posted, so the listener runs on a later pass after the bitmap is set.
            if (mListener != null) post(mListener::onLoadComplete);
        } catch (Exception e) {
            if (mListener != null) mListener.onLoadFailure(e);
            else throw e;
        } finally {
            // Runs in every case, including when opening failed and in is still null.
            BitmapLoadUtils.close(in);
        }
    }
}
