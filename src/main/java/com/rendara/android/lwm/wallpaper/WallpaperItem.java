/*
 * Plain data holder for one list row. WallpaperLoadTask fills it in the background and
 * AppAdapter.getView reads it. A newly built item is a placeholder: info and thumbnail are null,
 * size is zero and systemApp is false.
 */
package com.rendara.android.lwm.wallpaper;

import android.app.WallpaperInfo;
import android.graphics.drawable.Drawable;

/**
 *  <p>保存了一个动态壁纸的基本信息。</p>
 *
 */
public class WallpaperItem {

	/**
	 * 	壁纸对应的资源尺寸。
	 */
	public long apkSize;
	
	/**
	 * 	壁纸资源介绍。
	 */
	public WallpaperInfo info;
	
	/**
	 * 	壁纸效果图缩略图。
	 */
	public Drawable thumbnail;

	/**
	 * 	壁纸是否是系统应用。
	 */
	public boolean systemApp;

	/**
	 * 	动态桌布适配器。
	 */
	final AppAdapter adapter;
	
	public WallpaperItem(AppAdapter adapter) {
		super();
		this.adapter = adapter;
		this.systemApp = false;
	}
}
