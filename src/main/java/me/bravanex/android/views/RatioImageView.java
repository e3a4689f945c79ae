/*
 * Image view that fixes its height from the width it is offered when it has a positive
 * width-to-height ratio, and otherwise measures as a plain image view. The ratio comes from the
 * riv_ratio attribute or from setRatio, which requests a new layout. A static debug Paint shared
 * by all instances can print each view's size over its image.
 */
package me.bravanex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {

    /**
     * Width divided by height; 0 or below turns the ratio layout off.
     */
    private float ratio = 0f;

    public RatioImageView(Context context) {
        super(context);

        init(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);

            ratio = array.getFloat(R.styleable.RatioImageView_riv_ratio, 0f);

            array.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // 必须先设置测量尺寸，否则 getMeasuredWidth() 为 0。
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            // Both sizes are passed as EXACTLY so the parent class keeps them; width 300 with
            // ratio 1.5 gives height 300 / 1.5 = 200, truncated to int.
            super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / ratio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置宽高比。
     * @param ratio 宽高大于0，小于/等于0不进行处理
     */
    public void setRatio(float ratio) {
        // Unchanged or non-positive values are ignored, so once a positive ratio is set this
        // method cannot switch the ratio layout off.
        if (this.ratio != ratio) {
            if (ratio <= 0) {
                return;
            }

            this.ratio = ratio;
            requestLayout();
        }
    }

    // ---------------------------------------------- 调试 -----------------------------------------------------
    private static Paint sDebugPaint;

    /**
     * 动态开启/关闭宽高显示。
     * @param enable 是否开启。
     */
    public static void debugEnable(boolean enable) {
        if (enable) {
            if (sDebugPaint == null) {
                sDebugPaint = new Paint();
                sDebugPaint.setColor(Color.RED);
                sDebugPaint.setTextSize(24);
            }
        } else {
            // The paint is static, so this switches the overlay for every instance at once; views
            // already on screen change only when they next redraw.
            sDebugPaint = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sDebugPaint != null) {
            int height = getHeight();

            // Draws the size as width x height in red at x 0, baseline 30.
            canvas.drawText(getWidth() + "x" + height, 0, 30, sDebugPaint);
        }
    }
}
