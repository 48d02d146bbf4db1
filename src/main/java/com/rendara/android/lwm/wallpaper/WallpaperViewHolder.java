/*
 * Caches the four widgets of one wallpaper list row, so AppAdapter.getView looks them up once per
 * inflated row and reuses them through the row's tag. getView checks each widget for null before
 * use, so a layout that lacks one still works.
 */
package com.rendara.android.lwm.wallpaper;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *  <p>保存一个动态壁纸中的布局对象引用。</p>
 *
 */
class WallpaperViewHolder {
	
	/**
	 * 	壁纸大小描述。
	 */
	TextView size;
	
	/**
	 * 	壁纸描述。
	 */
    TextView title;
    
    /**
     * 	壁纸效果图。
     */
    ImageView thumbnail;
    
    /**
     * 	卸载壁纸的按钮。
     */
    Button uninstallButton;

	/**
	 * 该桌布使用的适配器。
	 */
	final AppAdapter adapter;
	
	WallpaperViewHolder(AppAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
