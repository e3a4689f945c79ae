/*
 * Each tap is reported to AutoTrackerAgent before the listener runs, so a tap is tracked even when
 * no listener was given. Implementing DelegateViewHolder marks the row as one of the delegate
 * adapter's own.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.bravanex.android.rvhelper.adapter.OnErrorClickListener;

/**
 * Holder for the error status row; a tap anywhere on it calls the error listener, if one was set
 * before the row was created.
 */
class ErrorHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    ErrorHolder(View view, final OnErrorClickListener onErrorClickListener) {
        super(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (onErrorClickListener != null) {
                    onErrorClickListener.onErrorClick();
                }
            }
        });
    }
}
