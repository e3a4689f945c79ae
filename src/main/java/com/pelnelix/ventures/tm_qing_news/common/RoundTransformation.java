/*
 * A Glide transformation that rounds all four corners by a fixed pixel radius without resizing.
 * Equality and cache keys come from the class and the radius, so Glide can share results.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds an image's corners by a radius in pixels.
 */
public class RoundTransformation extends BitmapTransformation {

    private final int mRadius;

    public RoundTransformation(int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes keeps a subclass such as GlideRoundTransform, whose output
        // differs, from matching a plain instance with the same radius.
        return o != null && o.getClass() == getClass() && ((RoundTransformation) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name followed by the radius, such as …RoundTransformation12, so each subclass
        // and radius gets its own disk-cache entry.
        messageDigest.update((getClass().getName() + mRadius).getBytes(CHARSET));
    }
}
