/*
 * Lays out the current time, a stretching SeekBar and the total time in one row, all counted in
 * whole seconds. The owner sets the maximum with setMaxProgress, then feeds in progress and
 * buffering. Every progress change rewrites the current label, but only changes made by touch
 * reach the listener, so updates set in code are not reported back as seeks. notifyUI resets
 * everything to zero, and the constructor runs it once.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The audio player's progress bar in seconds: played, buffered (secondary) and the times beside
 * it; dragging reports the chosen second.
 */
public class CustomSeekBar extends LinearLayout {

    private final SeekBar mSeekBar;
    private final TextView mCurrent;
    private final TextView mTotal;
    private OnProgressListener mListener;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrent = new TextView(context);
        mSeekBar = new SeekBar(context);
        mTotal = new TextView(context);
        addView(mCurrent);
        // Zero width with weight 1 lets the bar take all the space between the two labels.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTotal);
        notifyUI();
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrent.setText(time(progress));
                // Only user drags are reported, with the new second, on every change during the
                // drag.
                if (fromUser && mListener != null) {
                    mListener.onProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setProgressBarHeight(float dp) {
        // Converts dp to pixels and truncates; for example, 2.5 dp at density 3 gives 7 px.
        mSeekBar.setMinimumHeight((int) (dp * getResources().getDisplayMetrics().density));
    }

    public void setCacheProgressBarHeight(float dp) {
        // Sets the minimum height of the whole row, not of a separate buffer bar.
        setMinimumHeight((int) (dp * getResources().getDisplayMetrics().density));
    }

    public void setTextSize(int sp) {
        mCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        mTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    public void cacheProgress(int seconds) {
        mSeekBar.setSecondaryProgress(seconds);
    }

    public void progress(int seconds) {
        mSeekBar.setProgress(seconds);
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public void setMaxProgress(int seconds) {
        mSeekBar.setMax(seconds);
        // The total label is updated only here, so it keeps the last maximum until this is called
        // again.
        mTotal.setText(time(seconds));
    }

    /**
     * Back to the start, for a new track.
     */
    public void notifyUI() {
        // Resets only progress, buffering and the current label; the maximum and the total label
        // stay as they were.
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mCurrent.setText(time(0));
    }

    private static String time(int seconds) {
        // Minutes are never folded into hours, so 3725 s shows "62:05"; a fixed locale keeps the
        // digits the same on every device.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
