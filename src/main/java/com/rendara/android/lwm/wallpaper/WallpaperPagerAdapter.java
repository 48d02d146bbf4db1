/*
 * Serves the two fixed pages of the main ViewPager. Page 0 is the wallpaper list inflated from
 * list_live_wallpaper and wrapped in an AppListPanel; page 1 is a web_view layout wrapped in a
 * WebPanel. Both views are built once in the constructor and kept in views, so instantiateItem
 * attaches the stored view and returns the view itself as its key, and destroyItem only detaches
 * it. It also passes the list panel's package receiver, ad attachment and live URL loading on to
 * MainActivity.
 */
package com.rendara.android.lwm.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendara.android.a.AppPrefs;
import com.rendara.android.lwm.R;
import com.rendara.android.lwm.ui.AppListPanel;
import com.rendara.android.lwm.ui.WebPanel;

import java.util.ArrayList;
import java.util.List;

/**
 *  <p>ViewPager中的适配器，主要功能是管理动态壁纸列表。</p>
 *
 */
public class WallpaperPagerAdapter extends PagerAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List views = null;
    public AppAdapter adapter = null;
    
    //  面板
    private AppListPanel appListPanel = null;
    WebPanel webPanel = null;
    
    public WallpaperPagerAdapter(Context context) {
		super();

		// 设置参数
		this.context = context;

		// 初始化内部对象
		inflater = ((Activity) this.context).getLayoutInflater();
		views = new ArrayList();

		// 第一页的布局内容
		View main = inflater.inflate(R.layout.list_live_wallpaper, null);
        views.add(main);
        appListPanel = new AppListPanel(this.context, main);

		// 第二页的布局内容
		View webPage = inflater.inflate(R.layout.web_view, null);
		views.add(webPage);
		// The web panel is package-visible so WallpaperPageListener can check whether it has
		// already loaded.
		webPanel = new WebPanel(this.context, webPage);
	}

    //--------------------------------------------------------------------
    //  override method
    //--------------------------------------------------------------------
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = (View) views.get(position);
		container.addView(v);

        // The view itself is the page key, which is why isViewFromObject can compare with ==.
        return views.get(position);
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
	public BroadcastReceiver getReceiver() {
		return appListPanel != null ? appListPanel.getReceiver() : null;
	}
	
	public void loadLiveUrl() {
        // The URL is read from AppPrefs on every call, both on first selection of page 1 and on
        // menu refresh.
        String url = AppPrefs.getLiveUrl();
        webPanel.loadUrl(url);
	}
	
	public void attachAds() {
		appListPanel.attachAdView();
	}
	
	public ViewPager.OnPageChangeListener getPageListener() {
		// A new listener is created on each call, bound to this adapter.
		return new WallpaperPageListener(this);
	}
}
