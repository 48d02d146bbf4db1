/*
 * Fetches the update configuration on a background thread, reads the whole body into memory and
 * parses it as a JSON object. liveUrl is always saved through AppPrefs. Only when checkVersion is
 * set is versionCode compared with the installed one, and in that case apkUrl becomes the result.
 * Any exception, whether from the network, the JSON or a missing key, is logged and yields null,
 * so onPostExecute shows nothing.
 */
package com.rendara.android.a;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  <p>在后台读取更新配置。结果是需要提示下载的apk地址，没有新版本或读取失败时为null。</p>
 *
 */
class UpdateConfigTask extends AsyncTask<String, Void, String> {

    final UpdateChecker checker;

    /**
     *  为true时同时比较版本号。
     */
    final boolean checkVersion;

    UpdateConfigTask(UpdateChecker checker, boolean checkVersion) {
        super();
        this.checker = checker;
        this.checkVersion = checkVersion;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Only the first parameter is used, as the URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
                connection.disconnect();
            }

            // A missing liveUrl throws here, before the version check, so a config without it
            // never offers an update.
            JSONObject config = new JSONObject(bytes.toString("UTF-8"));
            AppPrefs.setLiveUrl(config.getString("liveUrl"));
            // The comparison is strictly greater: config 2 with installed 1 returns apkUrl, while
            // 1 against 1 returns null.
            if (checkVersion && config.getInt("versionCode") > AppPrefs.getVersionCode()) {
                return config.getString("apkUrl");
            }
        } catch (Exception e) {
            Log.info("update config failed: " + params[0] + " " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String apkUrl) {
        // Runs on the UI thread, where the dialog is shown.
        if (apkUrl != null) {
            checker.showUpdateDialog(apkUrl);
        }
    }
}
