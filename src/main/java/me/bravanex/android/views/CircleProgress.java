/*
 * Draws a circular progress ring with an optional centred label, using one Paint that each drawing
 * step resets and reconfigures. XML attributes, or the field defaults, are read once in init.
 * Setters change a field, recompute the text baseline when the size changes, and call invalidate.
 * onDraw paints in a fixed order: a full disc in the second colour, then a smaller hole disc that
 * leaves a band of width mStrokeWidth, then the progress arc inside that band, then the label.
 */
package me.bravanex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircleProgress extends View {
    /**
     * Style codes compared with the integer read from the text style attribute; any other value
     * keeps the plain typeface.
     */
    private static final int NORMAL = 0;
    private static final int BOLD   = 1;
    private static final int ITALIC = 2;
    private Paint   mPaint;
    private int     mTextSize        = 20;
    private int     mTextColor       = 0xff333333;
    private int     mProgressColor   = 0xfff7622e;
    private int     mSecondProgressColor   = 0xfffbe1d6;
    private int     mHoleColor       = Color.WHITE;
    private int     mStrokeWidth     = 20;
    /**
     * When true the arc is drawn so that it ends at the top instead of starting there.
     */
    private boolean mIsReverse;
    private int     mTextStyle = NORMAL;

    /**
     * 文字基线偏移
     */
    private float   mOffsetBaseLine;
    /**
     * Fraction of the full circle to sweep; 0.25 sweeps 90 degrees.
     */
    private float  mProgress;
    /**
     * Label drawn in the centre; null or empty draws no text.
     */
    private String mProgressText;

    public CircleProgress(Context context) {
        super(context);

        init(context, null);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);

            mTextSize = array.getDimensionPixelSize(R.styleable.CircleProgress_circle_progress_text_size, 20);
            mTextColor = array.getColor(R.styleable.CircleProgress_circle_progress_text_color, 0xff333333);
            mProgressColor = array.getColor(R.styleable.CircleProgress_circle_progress_color, 0xfff7622e);
            mSecondProgressColor = array.getColor(R.styleable.CircleProgress_circle_progress_second_color, 0xfffbe1d6);
            mHoleColor = array.getColor(R.styleable.CircleProgress_circle_progress_hole_color, Color.WHITE);
            mStrokeWidth = array.getDimensionPixelSize(R.styleable.CircleProgress_circle_progress_stroke_width, 20);
            mIsReverse = array.getBoolean(R.styleable.CircleProgress_circle_progress_is_reverse, false);
            mTextStyle = array.getInt(R.styleable.CircleProgress_circle_progress_text_style, NORMAL);
            mProgress = array.getFloat(R.styleable.CircleProgress_circle_progress_progress, 0.0f);
            // A progress of 0.5 gives the label "50.00%"; without attributes the label stays null.
            mProgressText = String.format(Locale.CHINESE, "%.2f%%", mProgress * 100F);

            array.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The typeface is applied before calculateSize so the measured font metrics match the bold
        // or italic face.
        setTextStyle();

        calculateSize();
    }

    private void calculateSize() {
        mPaint.setTextSize(mTextSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Shift from the centre line to the baseline that vertically centres the glyph box; ascent
        // is negative, so ascent -18 and descent 5 give 23 / 2 - 5 = 6.5.
        mOffsetBaseLine = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }

    /**
     * @param progress in [0.0f, 1.0f]
     */
    public void setProgress(float progress) {
        // Clears the label, so after this call only the arc is drawn.
        setProgress(progress, null);
    }

    public void setProgress(float progress, String progressText) {
        this.mProgress = progress;
        this.mProgressText = progressText;
        invalidate();
    }

    public void setProgressText(float progress) {
        // Sets the progress together with a two-decimal percentage label, e.g. 0.123 gives
        // "12.30%".
        setProgress(progress, String.format(Locale.CHINESE, "%.2f%%", progress * 100F));
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
        // The baseline offset depends on the text size, so it must be recomputed before the next
        // draw.
        calculateSize();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
        invalidate();
    }

    public void setSecondProgressColor(int secondProgressColor) {
        this.mSecondProgressColor = secondProgressColor;
        invalidate();
    }

    public void setHoleColor(int holeColor) {
        this.mHoleColor = holeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
         this.mStrokeWidth = strokeWidth;
         invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the content area inside the padding; horizontal padding uses start and end, so
        // it follows layout direction.
        float x = getPaddingStart() + (getWidth() - getPaddingStart() - getPaddingEnd()) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingStart() - getPaddingEnd(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // Keeps the outer edge two pixels inside the content area.
        radius -= 2;

        // The order matters: the hole covers the middle of the disc to form the ring, and the arc
        // and text are painted over it.
        drawSecond(canvas, x, y, radius);

        drawHole(canvas, x, y, radius);

        drawProgress(canvas, x, y, radius);

        drawText(canvas, x, y);
    }

    private void drawSecond(Canvas canvas, float x, float y, float radius) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSecondProgressColor);
        canvas.drawCircle(x, y, radius, mPaint);
    }

    private void drawHole(Canvas canvas, float x, float y, float radius) {
        // The hole leaves a band exactly mStrokeWidth wide between holeRadius and radius.
        float holeRadius = radius - mStrokeWidth;

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mHoleColor);
        canvas.drawCircle(x, y, holeRadius, mPaint);
    }

    private void drawProgress(Canvas canvas, float x, float y, float radius) {
        if (mProgress <= 0f) {
            return;
        }

        // Centring the stroke half its width inside the edge makes it fill the band left by
        // drawHole: radius 100 and stroke 20 put the line at 90, covering 80 to 100.
        radius = radius - mStrokeWidth / 2f;

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Round caps extend each end of the arc by half the stroke width beyond the swept angle.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mProgressColor);

        float angle = 360f * mProgress;

        if (mIsReverse) {
            canvas.save();
            // Rotating back by the sweep before drawing from -90 makes the arc end at the top;
            // with progress 0.25 it covers the quarter from the left point up to the top.
            canvas.rotate(-angle, x, y);
            canvas.drawArc(x - radius, y - radius, x + radius, y + radius,
                    -90f, angle, false, mPaint);
            canvas.restore();
        } else {
            canvas.drawArc(x - radius, y - radius, x + radius, y + radius,
                    -90f, angle, false, mPaint);
        }
    }

    private void drawText(Canvas canvas, float x, float y) {
        if (!TextUtils.isEmpty(mProgressText)) {
            // The Paint was left configured for the arc, so it is reset and the typeface
            // reapplied.
            mPaint.reset();
            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColor);
            setTextStyle();
            mPaint.setAntiAlias(true);

            // Subtracting half the measured width centres the label horizontally on x.
            float textX = x - mPaint.measureText(mProgressText) / 2f;
            canvas.drawText(mProgressText, textX, y + mOffsetBaseLine, mPaint);
        }
    }

    private void setTextStyle() {
        switch (mTextStyle) {
            case BOLD:
                mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case ITALIC:
                mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case NORMAL:
            default:
                break;
        }
    }
}
