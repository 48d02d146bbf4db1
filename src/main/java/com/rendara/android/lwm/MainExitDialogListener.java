/*
 * Confirm handler for the exit dialog shown when back is pressed while a download runs: it
 * requests cancellation of the download task, then finishes MainActivity.
 */
package com.rendara.android.lwm;

import android.content.DialogInterface;

import com.rendara.android.a.ApkDownloadTask;

/**
 *  <p>监听“退出”对话框的确认事件。</p>
 *
 */
class MainExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainExitDialogListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApkDownloadTask.requestCancel();
        activity.finish();
    }
}
