/*
 * Has no behavior of its own; the view is shown as given and marked as a delegate holder.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for the loading status row.
 */
class LoadingHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    LoadingHolder(View view) {
        super(view);
    }
}
