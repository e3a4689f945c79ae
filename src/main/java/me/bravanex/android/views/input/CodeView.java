/*
 * Draws a fixed-length code entry box: a background drawable, vertical divider bars that split the
 * width into mLength equal cells, and each entered character either as text centered in its cell
 * or as a filled dot. The entered characters live in one buffer that append, delete and setCode
 * change. Each change redraws the view and then reports to the listener, as complete once the
 * buffer reaches mLength and as changed otherwise. Cell width is computed in onMeasure, so drawing
 * relies on a measure pass having run. Attributes are read once in init, which also derives the
 * text metrics used for centering.
 */
package me.bravanex.android.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import me.bravanex.android.views.R;

/**
 * 自定义验证码控件
 */
public class CodeView extends View {

    public CodeView(Context context) {
        super(context);
        init(context, null);
    }

    public CodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Values of code_view_show_type; onDraw draws text only for TYPE_TXT and a dot for any other
     * value, so TYPE_PASSWORD is never compared directly.
     */
    private static final int TYPE_TXT = 1;
    private static final int TYPE_PASSWORD = 2;

    private Drawable mBackground;
    private int mDividerColor = Color.BLACK;
    private float mDividerWidth;
    /**
     * Width of one cell, set in onMeasure and still 0 before the first measure pass.
     */
    private float mUnitWidth;
    private int mTextSize = 20;
    private int mTextColor = Color.BLACK;
    private int mShowType = TYPE_TXT;
    private int mLength = 6;
    /**
     * Entered characters; setCode truncates to mLength, and append stops accepting once the length
     * reaches mLength.
     */
    private StringBuffer mCodeStr = new StringBuffer();
    private OnInputListener mOnInputListener;

    /**
     * Distance from the vertical center down to the text baseline, so a glyph drawn at center plus
     * this offset sits vertically centered.
     */
    private float mOffsetY;
    /**
     * Approximate width of one character, used to center text horizontally within a cell.
     */
    private float mSingleWidth;
    private Paint mPaint;
    private Rect mBounds;

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeView);
            mBackground = ta.getDrawable(R.styleable.CodeView_code_view_background);
            mDividerColor = ta.getColor(R.styleable.CodeView_code_view_divider_color, Color.BLACK);
            // A width of 0 disables divider drawing in onDraw.
            mDividerWidth = ta.getDimensionPixelSize(R.styleable.CodeView_code_view_divider_width, 0);
            mTextSize = ta.getDimensionPixelSize(R.styleable.CodeView_code_view_text_size, 20);
            mTextColor = ta.getColor(R.styleable.CodeView_code_view_text_color, Color.BLACK);
            mShowType = ta.getInt(R.styleable.CodeView_code_view_show_type, TYPE_TXT);
            mLength = ta.getInt(R.styleable.CodeView_code_view_length, 6);
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);

        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Example: ascent -20 and descent 5 give (5 + 20) / 2 - 5 = 7.5, so the glyph spans center
        // - 12.5 to center + 12.5.
        mOffsetY = (metrics.descent - metrics.ascent) / 2 - metrics.descent;

        // Half the width of a two-character sample, taken as an average single-character width.
        mSingleWidth = mPaint.measureText("2A") / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // Cells share what the dividers leave: width 620, 6 cells and dividers of 4 give (620 - 5
        // * 4) / 6 = 100 per cell.
        mUnitWidth = (width - (mLength - 1) * mDividerWidth) / mLength;

        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        if (mBackground != null) {
            // The bounds are built from the size at the first draw and reused on later draws.
            if (mBounds == null) {
                mBounds = new Rect(0, 0, getWidth(), getHeight());
            }
            mBackground.setBounds(mBounds);
            mBackground.draw(canvas);
        }

        // 绘制分割线
        if (mDividerWidth > 0) {
            mPaint.setColor(mDividerColor);
            for (int i = 0; i < mLength - 1; i++) {
                // Divider i follows i + 1 cells and i earlier dividers: with cells of 100 and
                // dividers of 4, x is 100, 204, 308 and so on.
                float x = mUnitWidth * (i + 1) + mDividerWidth * i;
                canvas.drawRect(x, 0, (x + mDividerWidth), getHeight(), mPaint);
            }
        }

        // With nothing entered only the background and dividers appear.
        if (TextUtils.isEmpty(mCodeStr)) {
            return;
        }

        mPaint.setColor(mTextColor);

        if (mShowType == TYPE_TXT) {
            for (int i = 0; i < mCodeStr.length(); i++) {
                // Cell start plus half the leftover space: cell 1 with unit 100, divider 4 and
                // character width 20 gives 104 + 40 = 144.
                float startX = mUnitWidth * i + mDividerWidth * i + (mUnitWidth - mSingleWidth) * 0.5f;
                float startY = 0.5f * getHeight() + mOffsetY;
                canvas.drawText(String.valueOf(mCodeStr.charAt(i)), startX, startY ,mPaint);
            }
        } else {
            // A fifth of the smaller of height and cell width keeps the dot inside its cell.
            float radius = Math.min(getHeight(), mUnitWidth) * 1.0f / 5;
            for (int i = 0; i < mCodeStr.length(); i++) {
                float centerX = mUnitWidth * i + mDividerWidth * i + mUnitWidth / 2;
                float centerY = getHeight() / 2;
                canvas.drawCircle(centerX, centerY, radius, mPaint);
            }
        }
    }

    /**
     * 附加输入一条
     */
    public void append(String content) {
        // Input is ignored once the buffer is full, and no listener call is made then.
        if (mCodeStr.length() < mLength) {
            mCodeStr.append(content);
            invalidate();
            handleListener();
        }
    }

    /**
     * 删除一条
     */
    public void delete() {
        // Removes the last character; on an empty buffer nothing happens and the listener is not
        // called.
        if (mCodeStr.length() >= 1) {
            int length = mCodeStr.length();
            mCodeStr.delete(length - 1, length);
            invalidate();
            handleListener();
        }
    }

    /**
     * 直接设置输入的验证码
     */
    public void setCode(@Nullable String code) {
        // Clearing first means a null or empty code leaves the buffer empty, and the listener is
        // still notified.
        mCodeStr.setLength(0);
        if (!TextUtils.isEmpty(code)) {
            // Longer codes are cut: with mLength 6, "12345678" becomes "123456" and reports
            // onComplete.
            mCodeStr.append(code.length() <= mLength ? code : code.substring(0, mLength));
        }
        invalidate();
        handleListener();
    }

    private void handleListener() {
        if (mOnInputListener == null) {
            return;
        }
        // Exactly one callback fires per change, and reaching mLength reports onComplete instead
        // of onValueChanged.
        if (mCodeStr.length() >= mLength) {
            mOnInputListener.onComplete(mCodeStr.toString());
        } else {
            mOnInputListener.onValueChanged(mCodeStr.toString());
        }
    }

    public String getCode() {
        return mCodeStr.toString();
    }

    public void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }

    public interface OnInputListener {
        void onComplete(String content);
        void onValueChanged(String content);
    }
}
