/* Stand-in for the com.xw.banner banner (not served; see com.xw.banner.Banner): a tap on a page. */
package com.xw.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
