/*
 * Click listener for the update dialog's confirm button; it starts an ApkDownloadTask for the
 * package URL it was built with.
 */
package com.rendara.android.a;

import android.content.Context;
import android.content.DialogInterface;

/**
 *  <p>监听“更新”对话框的确认事件，开始下载新版本。</p>
 *
 */
class UpdateDialogListener implements DialogInterface.OnClickListener {

    final Context context;
    final String apkUrl;

    UpdateDialogListener(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, because UpdateChecker gives this listener only to the neutral
        // button.
        new ApkDownloadTask(context, apkUrl).execute();
    }
}
