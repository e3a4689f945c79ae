package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Pictures cropped to fill the view, with rounded corners of radius px: all of them, or the top
 * two only.
 */
public class RoundedCornersTransform2 extends BitmapTransformation {

    public enum CornerType {
        TOP, ALL
    }

    private final int mRadius;
    private final CornerType mCornerType;

    public RoundedCornersTransform2(Context context, int radius, CornerType cornerType) {
        mRadius = radius;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        if (mCornerType == CornerType.TOP) {
            // the bottom corners square again
            canvas.drawRect(0, Math.max(0, rect.bottom - mRadius), rect.right, rect.bottom, paint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + mRadius + mCornerType).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform2 && o.getClass() == getClass()
                && ((RoundedCornersTransform2) o).mRadius == mRadius && ((RoundedCornersTransform2) o).mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + mRadius * 3 + mCornerType.ordinal();
    }
}
