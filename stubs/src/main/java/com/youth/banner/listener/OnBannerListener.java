// Stand-in for Banner (com.youth.banner): a small ViewPager-based replacement.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
