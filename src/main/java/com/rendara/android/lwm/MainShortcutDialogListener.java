/*
 * Confirm handler for the shortcut dialog: a click calls MainActivity.addShortcut, which sends the
 * launcher's install-shortcut broadcast.
 */
package com.rendara.android.lwm;

import android.content.DialogInterface;

/**
 *  <p>监听“增加快捷键”对话框的确认事件。</p>
 *
 */
class MainShortcutDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainShortcutDialogListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addShortcut();
    }
}
