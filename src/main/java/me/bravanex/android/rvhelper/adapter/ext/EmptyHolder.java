/*
 * Holder for the empty-state layout; its marker interface stops DelegateAdapter forwarding
 * callbacks.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class EmptyHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    EmptyHolder(View view) {
        super(view);
    }
}
