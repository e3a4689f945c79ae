/*
 * A Glide transformation that center-crops the image to the target size, then redraws it through a
 * rounded path. It rounds all corners, only the top two or only the bottom two. The radius is used
 * as given, in pixels. Radius and corner type together form its equality and cache identity.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to fill its view and rounds the corners of one side (or all).
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private static final String ID = "com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform";

    /**
     * Which corners get rounded; the others stay square.
     */
    public enum CornerType {
        ALL, TOP, BOTTOM
    }

    private final int mRadius;
    private final CornerType mCornerType;

    public RoundedCornersTransform(Context context, int radius, CornerType cornerType) {
        mRadius = radius;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the result exactly the requested size, so the rounded path matches
        // the visible edges.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // A same-sized bitmap from Glide's pool receives the drawing instead of a fresh
        // allocation.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's own pixels wherever the path is filled; nothing is drawn
        // outside it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = mRadius;
        // The top corners get the radius unless only the bottom is rounded, and the bottom corners
        // unless only the top is; ALL keeps both.
        float top = mCornerType == CornerType.BOTTOM ? 0 : r;
        float bottom = mCornerType == CornerType.TOP ? 0 : r;
        Path path = new Path();
        // The eight values are the x and y radii of top-left, top-right, bottom-right and
        // bottom-left in turn, so radius 12 with TOP gives {12,12,12,12,0,0,0,0}.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).mRadius == mRadius
                && ((RoundedCornersTransform) o).mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // Both radius and corner type feed the hash, matching equals, which compares both.
        return ID.hashCode() + mRadius * 31 + mCornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius 12 with TOP appends 12TOP to the ID, so each combination is cached separately.
        messageDigest.update((ID + mRadius + mCornerType).getBytes(CHARSET));
    }
}
