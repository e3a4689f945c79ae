/*
 * Draws a dim layer with a hole of the crop area's shape, from the linked image view's ratio and
 * this view's own size, worked out again on every draw. The hole comes from even-odd filling of
 * the whole view plus the crop shape, so only the area between them is painted. The setters only
 * store a value and invalidate; frame and grid share one white 2 px stroke paint.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims what lies outside the crop area (a centred rectangle of the picture's target ratio, or an
 * oval), with a frame and, if asked, a 3×3 grid.
 */
public class OverlayView extends View {

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimmedPaint = new Paint();
    private int mDimmedColor = 0x8C000000;
    private boolean mOval;
    private boolean mShowFrame = true;
    private boolean mShowGrid;
    /**
     * Linked by UCropView; without it the crop area is drawn square.
     */
    private GestureCropImageView mCropImageView;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2);
    }

    /**
     * Package-private, so only the crop view classes link the two.
     */
    void setCropImageView(GestureCropImageView view) {
        mCropImageView = view;
    }

    public void setDimmedColor(int color) {
        mDimmedColor = color;
        invalidate();
    }

    public void setOvalDimmedLayer(boolean oval) {
        mOval = oval;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        mShowFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        mShowGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing view or a non-positive ratio falls back to 1.
        float ratio = mCropImageView == null || mCropImageView.getTargetAspectRatio() <= 0 ? 1 : mCropImageView.getTargetAspectRatio();
        float w = getWidth();
        // Widest rectangle of that ratio that fits: in a 1080x1920 view, ratio 1 gives 1080x1080,
        // while ratio 0.5 caps the height at 1920 and makes the width 960.
        float h = Math.min(getHeight(), w / ratio);
        w = h * ratio;
        RectF rect = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        Path outside = new Path();
        // Even-odd leaves the overlap of the two shapes unpainted, which is the crop hole.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mOval) outside.addOval(rect, Path.Direction.CW);
        else outside.addRect(rect, Path.Direction.CW);
        mDimmedPaint.setColor(mDimmedColor);
        canvas.drawPath(outside, mDimmedPaint);
        // The frame is always the rectangle, even when the hole is oval.
        if (mShowFrame) canvas.drawRect(rect, mFramePaint);
        if (mShowGrid) {
            // Two lines each way at the thirds make the 3×3 grid.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(rect.left + rect.width() * i / 3, rect.top, rect.left + rect.width() * i / 3, rect.bottom, mFramePaint);
                canvas.drawLine(rect.left, rect.top + rect.height() * i / 3, rect.right, rect.top + rect.height() * i / 3, mFramePaint);
            }
        }
    }
}
