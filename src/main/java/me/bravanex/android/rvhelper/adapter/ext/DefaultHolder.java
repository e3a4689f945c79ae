/*
 * Holder for DelegateAdapter's blank NONE_TYPE view; its marker interface blocks callback
 * forwarding.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DefaultHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    DefaultHolder(View view) {
        super(view);
    }
}
