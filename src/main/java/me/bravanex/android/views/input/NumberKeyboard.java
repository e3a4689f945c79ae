/*
 * Inflates a numeric key layout into itself and routes each key click by the clicked key's tag,
 * which decides whether the keyboard hides, deletes or types. Input and delete go first to the
 * optional OnKeyDownListener and then to the current CodeView. bind attaches a click handler to a
 * CodeView that makes it the current target and shows the keyboard.
 */
package me.bravanex.android.views.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.bravanex.android.views.R;

/**
 * 通用自定义键盘(数字键盘)
 */
public class NumberKeyboard extends FrameLayout implements View.OnClickListener {

    public NumberKeyboard(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private CodeView mCodeView;
    private OnKeyDownListener mOnKeyDownListener;

    private void init(Context context) {
        View keyboard = LayoutInflater.from(context)
                .inflate(R.layout.views_keyboard_number, this, true);
        // Every id here must exist in views_keyboard_number, because the lookup result below is
        // used without a null check.
        int[] keyIds = new int[] {
                R.id.keyboard_0, R.id.keyboard_1,
                R.id.keyboard_2, R.id.keyboard_3,
                R.id.keyboard_4, R.id.keyboard_5,
                R.id.keyboard_6, R.id.keyboard_7,
                R.id.keyboard_8, R.id.keyboard_9,
                R.id.keyboard_hide, R.id.keyboard_delete
        };
        // Each key shares this view's onClick, which tells keys apart by tag rather than by id.
        for (int id : keyIds) {
            keyboard.findViewById(id).setOnClickListener(this);
        }
    }

    public void bind(final @NonNull CodeView codeView) {
        mCodeView = codeView;
        mCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Setting the target again on click lets several CodeViews bound to one keyboard
                // take turns; keys go to the last one bound or clicked.
                mCodeView = codeView;
                NumberKeyboard.this.show();
            }
        });
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        mOnKeyDownListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // Keys are expected to carry a String tag; "hide" and "delete" are special and any other
        // tag is treated as the typed text.
        String key = (String) v.getTag();
        if ("hide".equals(key)) {
            // Hiding notifies neither the listener nor the CodeView.
            setVisibility(GONE);
        } else if ("delete".equals(key)) {
            if (mOnKeyDownListener != null) {
                mOnKeyDownListener.onDelete();
            }
            if (mCodeView != null) {
                mCodeView.delete();
            }
        } else {
            if (mOnKeyDownListener != null) {
                mOnKeyDownListener.onInput(key);
            }
            if (mCodeView != null) {
                mCodeView.append(key);
            }
        }
    }

    public interface OnKeyDownListener {
        void onInput(String key);
        void onDelete();
    }
}
