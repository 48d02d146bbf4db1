/*
 * Loads wallpaper details for AppAdapter off the UI thread. doInBackground builds one
 * WallpaperItem for each ResolveInfo in the list, fetching its WallpaperInfo, thumbnail, APK size
 * and system flag, and publishes each item. onProgressUpdate runs on the UI thread and writes each
 * item into adapter.items at a running position, overwriting a placeholder or appending past the
 * end. onPostExecute calls MainActivity.onUiEnd after the adapter's first load.
 */
package com.rendara.android.lwm.wallpaper;

import android.app.WallpaperInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.rendara.android.a.Log;
import com.rendara.android.lwm.MainActivity;
import com.rendara.android.lwm.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 *  <p>异步壁纸加载处理，负责在独立的线程添加壁纸项目。</p>
 *
 *  <p>这里继承的是一个泛型类AsyncTask（异步任务）。</p>
 *  <p>第一个泛型List：传递到后台的ResolveInfo资源列表。</p>
 *  <p>第二个泛型WallpaperItem：后台进行中需要处理的壁纸类型参数。</p>
 *  <p>第三个泛型void：一般是后台处理完成，通知前台处理完毕结束。</p>
 *
 */
class WallpaperLoadTask extends AsyncTask<List, WallpaperItem, Void> {

	/**
	 * 动态桌布适配器。
	 */
	final AppAdapter adapter;
	
	/**
	 * 开始写入的位置。
	 */
    private int position;

    /**
     * <p> 构造函数。</p>
     *
     * @param adapter
     * 		     动态桌布适配器对象。
     */
	public WallpaperLoadTask(AppAdapter adapter) {
		super();
		this.adapter = adapter;
		this.position = 0;
	}

    /**
     * <p> 构造函数。</p>
     *
     * @param adapter
     * 		     动态桌布适配器对象。
     * @param position
     *           开始写入的位置。
     */
	public WallpaperLoadTask(AppAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	protected Void doInBackground(List... params) {

		Log.info("live wallpaper start display ...");

		// Only the first list is read; both callers in AppAdapter pass exactly one list.
		Iterator iterator = params[0].iterator();
		while (iterator.hasNext()) {

			//  创建了一个新的壁纸资源信息的内容对象
			ResolveInfo info = (ResolveInfo) iterator.next();
			WallpaperItem item = new WallpaperItem(adapter);

			//  加载壁纸信息和缩略图
			WallpaperInfo wallpaperInfo = null;
			try {
				// A service whose wallpaper description cannot be parsed leaves info null; the
				// item is still published and shows as a nameless row.
				wallpaperInfo = new WallpaperInfo(adapter.context, info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item.info = wallpaperInfo;
			if (wallpaperInfo != null) {
				try {
					item.thumbnail = wallpaperInfo.loadThumbnail(adapter.packageManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A missing or failed thumbnail falls back to the placeholder drawable, so thumbnail
			// is non-null when onProgressUpdate calls setDither.
			if (item.thumbnail == null) {
				item.thumbnail = adapter.context.getResources().getDrawable(R.drawable.livewallpaper_placeholder);
			}
			
			// If wallpaperInfo is null, the lookup below throws and the catch leaves apkSize at 0
			// and systemApp false, which getView shows as no size text.
			try {
				//  获取应用程序的大小
				PackageInfo packageInfo = adapter.packageManager.getPackageInfo(wallpaperInfo.getPackageName(), 0);
				// The size is the byte length of the package's public APK file.
				item.apkSize = (new File(packageInfo.applicationInfo.publicSourceDir)).length();
				item.systemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//  发送信息到onProgressUpdate执行
			this.publishProgress(item);
		}

		return null;
	}
	
	/**
	 * The first task to finish while firstLoad is true calls onUiEnd and clears the flag, so later
	 * tasks such as those from addPackage skip the callback.
	 */
	@Override
	protected void onPostExecute(Void result) {
		//  首次加载结束后通知主界面。
		if (adapter.firstLoad) {
			//  ui构建结束后，执行更新操作
			((MainActivity)adapter.context).onUiEnd();
			adapter.firstLoad = false;
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(WallpaperItem... values) {
    	for (WallpaperItem item : values) {
    		item.thumbnail.setDither(true);
    		// For example, with 3 placeholders, positions 0 to 2 overwrite them in place; a task
    		// that starts at 3 appends.
    		if (this.position < adapter.items.size()) {
        		adapter.items.set(this.position, item);
    		} else {
    			adapter.items.add(item);
    		}
    		this.position ++;
        	// The list is refreshed after each item, so rows fill in one at a time as they load.
        	adapter.notifyDataSetChanged();
		}
	}
}
