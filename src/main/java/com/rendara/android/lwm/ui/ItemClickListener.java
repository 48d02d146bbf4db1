/*
 * Opens the system details page for the app in a clicked list row.
 */
package com.rendara.android.lwm.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.rendara.android.lwm.R;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final AppListPanel panel;

	ItemClickListener(AppListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (view != null) {
			Button uninstallButton = (Button) view.findViewById(R.id.btnUninstall);
			// The row's uninstall button tag carries the package name, and rows whose button has
			// no tag do nothing. Every row must contain btnUninstall.
			if (uninstallButton.getTag() != null) {
				panel.openAppSettings(uninstallButton.getTag().toString());
			}
		}

	}
}
