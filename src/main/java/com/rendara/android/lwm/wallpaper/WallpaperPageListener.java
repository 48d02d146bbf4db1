/*
 * Page-change listener for the main ViewPager. Selecting page 1 loads the live URL into the web
 * panel if the panel reports it is not loaded yet, so the page loads on first view and not again
 * on later visits. The scroll callbacks do nothing.
 */
package com.rendara.android.lwm.wallpaper;

import android.support.v4.view.ViewPager;

class WallpaperPageListener implements ViewPager.OnPageChangeListener {

	final WallpaperPagerAdapter adapter;

	WallpaperPageListener(WallpaperPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		
	}

	@Override
	public void onPageSelected(int position) {
        if (position == 1 && !adapter.webPanel.isLoaded()) {

            //  加载url
            adapter.loadLiveUrl();
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
