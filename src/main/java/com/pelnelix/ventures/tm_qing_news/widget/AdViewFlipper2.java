/*
 * Rolls through news titles every three seconds, with the same animations as the advert flipper.
 * setDatas builds one single-line TextView per item, cut with an ellipsis at the end, and does so
 * only when the list has changed. A tap goes to AutoTrackerAgent and then passes the index and the
 * item to the OnItemClickListener.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

/**
 * News titles rolling up one after another; a tap hands the item (and its index) to the listener.
 */
public class AdViewFlipper2 extends ViewFlipper {

    private List<Information> mData = new ArrayList<>();
    private OnItemClickListener mListener;

    public AdViewFlipper2(Context context) {
        super(context);
        init(context);
    }

    public AdViewFlipper2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFlipInterval(3000);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_out));
    }

    public void setDatas(List<Information> data) {
        // Null keeps what is shown. A list of the same size whose items are all present counts as
        // unchanged. So an empty list clears a shown one, but changes nothing when the shown list
        // is empty too.
        if (data == null || (data.size() == mData.size() && mData.containsAll(data))) {
            return;
        }
        mData = new ArrayList<>(data);
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // Captured by the lambda. The index is the position in the list given.
            final int index = i;
            final Information item = data.get(i);
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(item.informationTitle);
            textView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (mListener != null) {
                    mListener.onClick(index, item);
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * An overload taking OnItemClickListener, so the flipper's own View click listener stays as it
     * was.
     */
    public void setOnClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int index, Information item);
    }
}
