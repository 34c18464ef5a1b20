// Stand-in for youth Banner 1.4.x (not served): the page click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
