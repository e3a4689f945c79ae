/*
 * Builds a row holding two TextViews created in code, one pinned to the start edge and one to the
 * end, both vertically centered inside this FrameLayout. Each side is set up from its own
 * item_view_left_* or item_view_right_* attributes: text size in pixels, color, text, hint and
 * hint color, a compound drawable with padding, and an optional style. The left drawable sits
 * before its text and the right drawable after it. When no attributes are given, the local
 * defaults below apply. Getters expose both TextViews for changes at runtime.
 */
package me.bravanex.android.views.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.bravanex.android.views.R;

/**
 * 自定义item布局, 包含两个textview
 */
public class ItemView extends FrameLayout {

    public ItemView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Style values matched against the text_style attributes; NORMAL leaves the TextView's
     * typeface unchanged.
     */
    private static final int NORMAL = 0;
    private static final int BOLD = Typeface.BOLD;
    private static final int ITALIC = Typeface.ITALIC;

    private TextView leftTextView;
    private TextView rightTextView;

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // Defaults for inflation without attributes; they match the fallbacks passed to the
        // TypedArray getters.
        int leftTxtColor = Color.BLACK;
        // Taken as pixels, since sizes are applied with COMPLEX_UNIT_PX.
        int leftTxtSize = 30;
        int leftTxtDrawablePadding = 0;
        String leftTxt = null;
        String leftHintTxt = null;
        int leftHintTxtColor = Color.BLACK;
        int leftTxtStyle = NORMAL;
        Drawable leftTxtDrawable = null;

        int rightTxtColor = Color.BLACK;
        int rightTxtSize = 30;
        int rightTxtDrawablePadding = 0;
        String rightTxt = null;
        String rightHintTxt = null;
        int rightHintTxtColor = Color.BLACK;
        int rightTxtStyle = NORMAL;
        Drawable rightTxtDrawable = null;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            leftTxtDrawable = ta.getDrawable(R.styleable.ItemView_item_view_left_drawable);
            leftTxtColor = ta.getColor(R.styleable.ItemView_item_view_left_color, Color.BLACK);
            // getDimensionPixelSize already converts dp or sp to pixels, which is why the size is
            // later applied in px without further scaling.
            leftTxtSize = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_left_size, 30);
            leftTxtDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_left_drawable_padding, 0);
            leftTxt = ta.getString(R.styleable.ItemView_item_view_left_txt);
            leftHintTxt = ta.getString(R.styleable.ItemView_item_view_left_hint);
            leftHintTxtColor = ta.getColor(R.styleable.ItemView_item_view_left_hint_color, Color.BLACK);
            leftTxtStyle = ta.getInt(R.styleable.ItemView_item_view_left_text_style, NORMAL);

            rightTxtDrawable = ta.getDrawable(R.styleable.ItemView_item_view_right_drawable);
            rightTxtColor = ta.getColor(R.styleable.ItemView_item_view_right_color, Color.BLACK);
            rightTxtSize = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_right_size, 30);
            rightTxtDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_right_drawable_padding, 0);
            rightTxt = ta.getString(R.styleable.ItemView_item_view_right_txt);
            rightHintTxt = ta.getString(R.styleable.ItemView_item_view_right_hint);
            rightHintTxtColor = ta.getColor(R.styleable.ItemView_item_view_right_hint_color, Color.BLACK);
            rightTxtStyle = ta.getInt(R.styleable.ItemView_item_view_right_text_style, NORMAL);
            ta.recycle();
        }

        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTxtSize);
        leftTextView.setTextColor(leftTxtColor);
        leftTextView.setLayoutParams(leftLp);
        // Intrinsic bounds size the drawable by its own dimensions; a null drawable leaves the
        // left side empty.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(leftTxtDrawable, null, null, null);
        leftTextView.setCompoundDrawablePadding(leftTxtDrawablePadding);
        leftTextView.setText(leftTxt);
        // Centers text within the TextView itself, while the layout gravity above places the
        // TextView in the row.
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setHint(leftHintTxt);
        leftTextView.setHintTextColor(leftHintTxtColor);
        setTextStyle(leftTextView, leftTxtStyle);
        addView(leftTextView);

        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END mirrors the left side, so in right-to-left layouts the two views swap edges.
        rightLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTxtSize);
        rightTextView.setTextColor(rightTxtColor);
        rightTextView.setLayoutParams(rightLp);
        // The right drawable goes in the end slot, after the right text.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightTxtDrawable, null);
        rightTextView.setCompoundDrawablePadding(rightTxtDrawablePadding);
        rightTextView.setText(rightTxt);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setHint(rightHintTxt);
        rightTextView.setHintTextColor(rightHintTxtColor);
        setTextStyle(rightTextView, rightTxtStyle);
        addView(rightTextView);
    }

    /**
     * Only BOLD or ITALIC change the typeface; NORMAL and any other value, such as the combined
     * bold-italic value 3, keep the default.
     */
    private void setTextStyle(TextView textView, int textStyle) {
        switch (textStyle) {
            case BOLD:
            case ITALIC:
                textView.setTypeface(Typeface.defaultFromStyle(textStyle));
                break;
        }
    }

    /**
     * Returns the live child view, so changes made through it show directly in this row.
     */
    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

}
