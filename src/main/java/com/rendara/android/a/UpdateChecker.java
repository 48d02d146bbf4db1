/*
 * Starting point for reading the update configuration. Both public methods start an
 * UpdateConfigTask on the given URL and differ only in whether the task compares version codes.
 * When the task reports a newer package, its onPostExecute calls showUpdateDialog on the UI
 * thread, and the dialog's confirm button starts the download through UpdateDialogListener.
 */
package com.rendara.android.a;

import android.app.AlertDialog;
import android.content.Context;

import com.rendara.android.lwm.R;

/**
 *  <p>从更新服务器读取配置：保存每日壁纸页面的地址，有新版本时提示下载。</p>
 *
 *  <p>配置是一个JSON对象：versionCode、apkUrl和liveUrl。</p>
 *
 */
public class UpdateChecker {

    final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     *  只刷新配置。
     */
    public void updateConfig(String url) {
        new UpdateConfigTask(this, false).execute(url);
    }

    /**
     *  刷新配置并检查是否有新版本。
     */
    public void checkUpdate(String url) {
        new UpdateConfigTask(this, true).execute(url);
    }

    /**
     *  显示是否下载新版本的对话框。
     */
    void showUpdateDialog(String apkUrl) {

        Log.info("ask update: " + apkUrl);

        // The dialog is built on the stored context, which the tests supply as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.str_msg_update));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(context.getResources().getString(R.string.str_update));
        builder.setNeutralButton(context.getResources().getString(R.string.btn_confirm), new UpdateDialogListener(context, apkUrl));
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(context.getResources().getString(R.string.btn_cancel), null);
        builder.create().show();
    }
}
