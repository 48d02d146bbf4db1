/*
 * Downloads a package file over HTTP into a fresh temporary file on a background thread, and when
 * the whole file arrives it opens the system installer on it through a view intent. The static
 * runningTask links the instances. onPreExecute sets it, and onPostExecute or onCancelled clears
 * it, all on the UI thread, so isRunning and requestCancel act on the most recently started task.
 * A download that fails or is cancelled deletes its partial file and returns null, and
 * onPostExecute reports that null with an error toast.
 */
package com.rendara.android.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rendara.android.lwm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  <p>在后台下载apk到临时文件，完成后交给系统安装程序。同一时间只有一个下载任务。</p>
 *
 */
public class ApkDownloadTask extends AsyncTask<Void, Void, File> {

    /**
     *  正在执行的任务，只在UI线程中读写。
     */
    private static ApkDownloadTask runningTask = null;

    final Context context;
    final String url;

    public ApkDownloadTask(Context context, String url) {
        super();
        this.context = context;
        this.url = url;
    }

    /**
     * True from this task's onPreExecute until its onPostExecute or onCancelled runs; a task that
     * has been created but not yet executed does not count.
     */
    public static boolean isRunning() {
        return runningTask != null;
    }

    /**
     *  取消正在执行的下载，已下载的部分会被删除。
     */
    public static void requestCancel() {
        if (runningTask != null) {
            // cancel(true) only sets the cancelled flag and interrupts the worker thread; the copy
            // loop sees the flag at its next check, and the cleanup at the end of doInBackground
            // removes the file.
            runningTask.cancel(true);
        }
    }

    @Override
    protected void onPreExecute() {
        runningTask = this;
    }

    @Override
    protected File doInBackground(Void... params) {
        Log.info("download start: " + url);
        File file = null;
        try {
            // The file exists before any connection is made, so every later failure leaves a file
            // that the cleanup below must delete.
            file = Storage.createTempFile(".apk");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and thirty for each blocking read, so a stalled server ends
            // as an IOException instead of a hang.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            InputStream in = null;
            OutputStream out = new FileOutputStream(file);
            try {
                in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int count;
                // Checked between reads, so a cancelled download stops at the next block.
                while (!isCancelled() && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Streams are closed and the connection released whether the copy finished,
                // stopped on cancel or threw; an exception still goes on to the catch below.
                out.close();
                if (in != null) {
                    in.close();
                }
                connection.disconnect();
            }
            // A loop that stopped on cancellation also reaches this point, so the flag is checked
            // again before the file is handed back.
            if (!isCancelled()) {
                return file;
            }
        } catch (IOException e) {
            Log.info("download failed: " + url + " " + e);
        }
        // Reached after a cancellation or an IOException; file is null here only if the temporary
        // file could not be created.
        if (file != null) {
            file.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        // Cleared before the null check, so a failed download also frees the slot.
        runningTask = null;
        if (file == null) {
            Toast.makeText(context, context.getResources().getString(R.string.str_error), Toast.LENGTH_LONG).show();
            return;
        }

        //  调用系统安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer gets a file URI typed with the package archive MIME type.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCancelled() {
        Log.info("download cancelled: " + url);
        // AsyncTask calls this instead of onPostExecute for a cancelled task, so the slot must be
        // cleared here as well.
        runningTask = null;
    }
}
