/*
 * Builds the installed-app list screen and keeps it current. It binds an AppAdapter to the list
 * and sends row clicks to the system details page for that package. A package-change receiver
 * edits the same adapter when apps are added or removed. The two buttons report to the hosting
 * activity, and attachAdView fills the ad slot on demand.
 */
package com.rendara.android.lwm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rendara.android.a.AdLoader;
import com.rendara.android.lwm.MainActivity;
import com.rendara.android.lwm.R;
import com.rendara.android.lwm.wallpaper.AppAdapter;

public class AppListPanel {

	/**
	 * Stays null when the layout has no lvMain list; both the click listener and the package
	 * receiver check for that.
	 */
	AppAdapter adapter = null;

	private Context context;
	/**
	 * Does nothing until the caller registers it through getReceiver.
	 */
	private BroadcastReceiver receiver = new PackageChangeReceiver(this);
	private RelativeLayout adLayout;

	public AppListPanel(Context ct, View mainView) {
		context = ct;

		ListView listView = (ListView) mainView.findViewById(R.id.lvMain);

		if (listView != null) {
			adapter = new AppAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener(this));
		}

		Button dailyButton = (Button) mainView.findViewById(R.id.btnVeryDayLive);
		// ct must be a MainActivity, because it is cast to serve as the click listener for both
		// buttons.
		dailyButton.setOnClickListener((MainActivity) context);
		Button pickerButton = (Button) mainView.findViewById(R.id.btnLw);
		pickerButton.setOnClickListener((MainActivity) context);
		adLayout = (RelativeLayout) mainView.findViewById(R.id.rlAd);
	}

	final void openAppSettings(String packageName) {
		// packageName must not be null. Blank or whitespace-only names are ignored, and any
		// failure to start the settings screen is caught and printed instead of thrown.
		if (!"".equals(packageName.trim())) {
			try {
				Intent i = new Intent();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
					i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Uri uri = Uri.fromParts("package", packageName, null);
					i.setData(uri);
				} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
					// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
					final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
					i.setAction(Intent.ACTION_VIEW);
					i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					i.putExtra(appPkgName, packageName);
				}
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public void attachAdView() {
		// Each call adds another ad view when AdLoader returns one; a null result leaves the
		// layout unchanged.
		RelativeLayout rl = AdLoader.createAdView(context);
		if (rl != null)
			adLayout.addView(rl);
	}

}
