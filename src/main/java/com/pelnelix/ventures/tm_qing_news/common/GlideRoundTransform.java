/*
 * Rounds corners like RoundTransformation but first center-crops to the target size and takes the
 * radius in dp.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Crops an image to fill its view, then rounds its corners by a radius in dp.
 */
public class GlideRoundTransform extends RoundTransformation {

    public GlideRoundTransform(Context context, int dp) {
        // The dp radius becomes pixels once, here, so equality and cache keys compare pixel radii.
        super(CommonUtils.dip2px(context, dp));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded corners land on the visible edges of the view.
        return super.transform(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), outWidth, outHeight);
    }
}
