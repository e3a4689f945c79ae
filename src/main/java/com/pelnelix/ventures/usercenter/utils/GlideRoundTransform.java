/*
 * Applies a center crop and then rounded corners to Glide images. The crop comes first, so the
 * parent RoundTransformation cuts its corners on a bitmap already sized to outWidth by outHeight.
 * The corner radius is fixed in pixels once, at construction.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;

/**
 * Glide 图片变换：居中裁剪后切 dp 圆角。半径按系统屏幕密度换算，不用传入的 context（调用方可能传 null）
 */
public class GlideRoundTransform extends RoundTransformation {

    public GlideRoundTransform(Context context, int dp) {
        // The radius in pixels is the dp times the system density, rounded. For example, 8 dp at
        // density 3.0 gives 24 px, and 5 dp at density 2.75 gives 13.75, which rounds to 14.
        super(Math.round(Resources.getSystem().getDisplayMetrics().density * dp));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop draws from and returns to the shared pool, and its result is what the parent
        // rounds.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return super.transform(pool, cropped, outWidth, outHeight);
    }
}
