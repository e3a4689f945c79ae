/* Stand-in for layoutmanagergroup's ViewPagerLayoutManager (see there): page events. */
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {

    /** The first page is laid out. */
    void onInitComplete();

    /** A page leaves the screen: isNext when the user moved on to the next one. */
    void onPageRelease(boolean isNext, int position);

    /** A page snapped into place; isBottom on the last one. */
    void onPageSelected(int position, boolean isBottom);
}
