/*
 * An image view that, once it has a positive ratio from XML or setRatio, sizes itself exactly to
 * half the screen width, with a height equal to that width divided by the ratio. Without a
 * positive ratio it measures like a normal image view. Screen size comes from display metrics
 * captured at construction. The current orientation, tracked through configuration changes,
 * decides whether the metrics' width or height serves as the screen width.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelbelio.news.mobile.live_xm.R;

public class ADRationImageView extends AppCompatImageView {

    /**
     * Zero means no fixed ratio, so onMeasure passes the parent's specs through.
     */
    private float ratio = 0.0f; // 长宽比例
    private DisplayMetrics metrics;
    /**
     * Starts as portrait and is changed only by onConfigurationChanged.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT; // 方向
    private Paint paint;

    public ADRationImageView(Context context) {
        super(context);
        metrics = context.getResources().getDisplayMetrics();
    }

    public ADRationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ADRationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        metrics = new DisplayMetrics();
        // The context must be an Activity, or this cast throws; the one-argument constructor skips
        // init and takes metrics from the context's resources.
        WindowManager wm = (WindowManager) ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // A missing attribute reads as 0, which leaves fixed sizing off.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ADRationImageView);
        ratio = typedArray.getFloat(R.styleable.ADRationImageView_biz_live_xm_video_ratio, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0f) {
            // With portrait metrics of 1080x1920 and a ratio of 1.5, width is 1080/2 = 540 and
            // height is (int)(540/1.5) = 360. Both are forced with EXACTLY, whatever the parent
            // asked for. In landscape, the metrics' height is taken as the width.
            int width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels : metrics.heightPixels;
            width=width/2;
            int height = (int) (width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = widthMeasureSpec;
            int height = heightMeasureSpec;
            super.onMeasure(width, height);
        }
    }

    /**
     * 设置长宽比例
     *
     * @param ratio 长宽比例，不大于 0 时忽略
     */
    public void setRatio(float ratio) {
        // Values at or below zero leave the current ratio unchanged; an accepted ratio is read on
        // the next measure pass.
        if (this.ratio != ratio) {
            if (ratio <= 0) {
                return;
            }

            this.ratio = ratio;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size overlay is drawn only when paint is set.
        if (paint != null) {
            int width = getWidth();
            int height = getHeight();
            canvas.drawText(width + "x" + height, 0, 30, paint);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recorded so the next measure knows which metrics dimension to treat as the width.
        orientation = newConfig.orientation;
    }

}
