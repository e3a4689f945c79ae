/*
 * Reports the position of a tapped row; the discover tabs use it.
 */
package com.quavovik.tm_own_find.Listener;

public interface OnItemClickListener {
    void OnItemClick(int position);
}
