/*
 * Shows a popup of report reasons next to an anchor view; tapping one closes the popup and hands
 * the tapped item's displayed text, with a caller-supplied data value, to a listener.
 */
package com.pelnelix.ventures.tm_qing_news.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;

import me.bravanex.android.views.pop.Popup;
import me.bravanex.android.views.pop.Popups;

public class ReportPop {
    /**
     * Works for any data type T: the value passed in goes back to the listener untouched, so the
     * caller can tell which item was reported.
     */
    public static <T> void show(View anchor, final OnReportListener<T> listener, final T data) {
        Context context = anchor.getContext();
        final Popup popup = Popups.popup(context);


        View contentView = LayoutInflater.from(context).inflate(R.layout.tm_qing_news_layout_report, null);

        // One listener serves all six report items and tells them apart only by their displayed
        // text, which becomes the tag passed to onReport.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The popup is dismissed before anything else is checked, so it closes even when
                // listener is null or the tapped view is not a TextView.
                popup.dismiss();
                if (v instanceof TextView) {
                    String text = ((TextView) v).getText().toString();
                    if (listener != null) listener.onReport(text, data);
                }
            }
        };

        contentView.findViewById(R.id.tv_report_weifa).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_report_xujia).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_report_seq).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_report_ad).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_report_mm).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_report_bk).setOnClickListener(onClickListener);

        popup
                .view(contentView)
                .dimAmount(0.6f)
                .offsetX(-180)
                .bgColor(Color.WHITE)
                .preferredDirection(0)
                .arrow(true)
                .radius(10)
                .arrowSize(20, 20)
                .show(anchor);
    }


    public interface OnReportListener<T> {
        void onReport(String tag, T data);
    }
}
