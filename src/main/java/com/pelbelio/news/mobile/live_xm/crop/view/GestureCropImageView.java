/*
 * Computes the crop from the bitmap alone: cropImage takes the largest centred rectangle of
 * getTargetAspectRatio, then scales it down if either side exceeds its maximum. Nothing about how
 * the view shows the picture enters the result. OverlayView reads the same ratio to draw its
 * frame, so the frame and the crop match.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The picture with its crop area: the largest centred part of the target aspect ratio (the
 * picture's own when 0), cut out no bigger than the maximum result size.
 */
public class GestureCropImageView extends TransformImageView {

    /**
     * A value of 0 or less means the picture's own ratio.
     */
    private float mTargetAspectRatio;
    /**
     * A value of 0 or less means no limit on that side.
     */
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;
    private boolean mScaleEnabled = true;
    private boolean mRotateEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setTargetAspectRatio(float ratio) {
        mTargetAspectRatio = ratio;
        invalidate();
    }

    /** The crop area's width / height. */
    public float getTargetAspectRatio() {
        // Falls back to the bitmap's ratio; before a bitmap loads it returns the stored value,
        // which may be 0.
        if (mTargetAspectRatio <= 0 && mBitmap != null) return (float) mBitmap.getWidth() / mBitmap.getHeight();
        return mTargetAspectRatio;
    }

    public void setMaxResultImageSizeX(int size) {
        mMaxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        mMaxResultImageSizeY = size;
    }

    /** The picture shows whole and centred, so it always covers the crop area. */
    public void setImageToWrapCropBounds() {
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The crop area cut out of the picture, or null before one is loaded. */
    public Bitmap cropImage() {
        if (mBitmap == null) return null;
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        float ratio = getTargetAspectRatio();
        // Starts at full width, then shrinks to full height if too tall: 1000x800 with ratio 1
        // gives ch 1000 > 800, so ch 800 and cw 800.
        int cw = w;
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        // The offsets centre the rectangle: (1000-800)/2 = 100 on x and 0 on y; Math.max keeps
        // both sizes at least 1.
        Bitmap crop = Bitmap.createBitmap(mBitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        float scale = 1f;
        // The smaller factor wins so both limits hold: 800x800 with maximum 400x600 gives 0.5,
        // then min(0.5, 0.75) stays 0.5, giving 400x400.
        if (mMaxResultImageSizeX > 0 && cw > mMaxResultImageSizeX) scale = Math.min(scale, (float) mMaxResultImageSizeX / cw);
        if (mMaxResultImageSizeY > 0 && ch > mMaxResultImageSizeY) scale = Math.min(scale, (float) mMaxResultImageSizeY / ch);
        // Without scaling, the centred crop is returned as it is.
        return scale < 1f ? Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), true) : crop;
    }
}
