/*
 * Keeps the app list adapter in step with package installs and removals.
 */
package com.rendara.android.lwm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver {

	PackageChangeReceiver(AppListPanel panel) {
		this.panel = panel;
	}

	final AppListPanel panel;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The whole data string, such as package:com.example.app, is passed on unparsed. Other
		// actions, and a missing adapter, are ignored.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			if (panel.adapter != null) {
				panel.adapter.removePackage(intent.getDataString());
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			if (panel.adapter != null) {
				panel.adapter.addPackage(intent.getDataString());
			}
		}
	}
}
