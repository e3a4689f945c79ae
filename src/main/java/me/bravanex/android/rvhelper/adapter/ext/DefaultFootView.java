/*
 * Default footer built entirely in code. Loading shows a progress spinner beside a label, and the
 * failure and no-more-data states each show a single centred text.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.bravanex.android.rvhelper.R;

public class DefaultFootView extends BaseFootView {


    public DefaultFootView(@NonNull Context context) {
        super(context);
    }

    public DefaultFootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultFootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The inflater and parent arguments are unused, since the views are created directly.
     */
    @Override protected View onCreateLoadingView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // LayoutParams resolves to the inherited FrameLayout type, matching the footer that holds
        // this view.
        LayoutParams linearLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(linearLayoutParams);

        ProgressBar progressBar = new ProgressBar(getContext());
        // ViewGroup.LayoutParams takes pixels, so the 20 dp size is converted first.
        int         size        = dp2px(20.0f);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(R.string.rv_helper_loading_more);
        // Padding is in raw pixels, not dp, so the gap beside the spinner varies with screen
        // density.
        textView.setPadding(20, 0, 0, 0);

        linearLayout.addView(progressBar);
        linearLayout.addView(textView);
        return linearLayout;
    }

    @Override protected View onCreateLoadFailView(LayoutInflater inflater, ViewGroup parent) {
        return createTextView(R.string.rv_helper_loading_more_fail);
    }

    @Override protected View onCreateNoMoreDataView(LayoutInflater inflater, ViewGroup parent) {
        return createTextView(R.string.rv_helper_loading_no_more);
    }

    /**
     * Fills the footer and centres its text, so the label sits in the middle whatever height the
     * footer takes.
     */
    private TextView createTextView(@StringRes int res) {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(res);
        return textView;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20 dp at density
     * 2.625 is 52.5, plus 0.5 gives 53.
     */
    public int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
