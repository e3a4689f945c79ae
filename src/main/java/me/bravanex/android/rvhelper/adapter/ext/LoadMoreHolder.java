/*
 * Wraps a BaseFootView whose loading, fail and no-more-data children are toggled by
 * setFootViewStatus, so exactly one of them is visible. setFailRetryListener wires the fail view.
 * Inside a RecyclerView whose adapter is a DelegateAdapter, that adapter's moreLoading handles the
 * switch; otherwise the holder shows its loading view itself. The retry listener runs after
 * either.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

/**
 * Holder for the load-more footer. A tap on the fail view puts the adapter back into loading and
 * calls the retry listener.
 */
class LoadMoreHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    private final BaseFootView mFootView;

    LoadMoreHolder(BaseFootView footView) {
        super(footView);
        mFootView = footView;
    }

    void setFootViewStatus(LoadMoreStatus status) {
        // INVISIBLE rather than GONE keeps each hidden child's space in the layout.
        mFootView.mLoadingView.setVisibility(status == LoadMoreStatus.LOADING ? View.VISIBLE : View.INVISIBLE);
        mFootView.mFailView.setVisibility(status == LoadMoreStatus.FAIL ? View.VISIBLE : View.INVISIBLE);
        mFootView.mNoMoreDataView.setVisibility(status == LoadMoreStatus.NO_MORE_DATA ? View.VISIBLE : View.INVISIBLE);
    }

    void setFailRetryListener(final OnFailRetryListener failRetryListener) {
        mFootView.mFailView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (itemView.getParent() instanceof RecyclerView
                        && ((RecyclerView) itemView.getParent()).getAdapter() instanceof DelegateAdapter) {
                    ((DelegateAdapter) ((RecyclerView) itemView.getParent()).getAdapter()).moreLoading();
                } else {
                    setFootViewStatus(LoadMoreStatus.LOADING);
                }
                // Retry runs after the footer shows loading, so a failure reported during the
                // retry is not overwritten.
                if (failRetryListener != null) {
                    failRetryListener.onFailRetry();
                }
            }
        });
    }
}
