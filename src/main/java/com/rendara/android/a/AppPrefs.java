/*
 * Keeps app-wide settings in a private SharedPreferences file named lwm, reached through static
 * methods once init has stored the context. It remembers the last version code it saw, to detect a
 * first run or an upgrade. It also holds the daily page URL that update configs overwrite, with a
 * string resource as the fallback.
 */
package com.rendara.android.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.rendara.android.lwm.R;

/**
 *  <p>应用程序的设置信息。</p>
 *
 */
public final class AppPrefs {

    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_LIVE_URL = "live_url";

    private static Context context;
    private static SharedPreferences prefs;

    private AppPrefs() {
    }

    /**
     *  保存应用的设置，必须在其他方法之前调用。
     */
    public static void init(Context ct) {
        // The application context is stored, not ct itself, so the static field never holds on to
        // an Activity.
        context = ct.getApplicationContext();
        prefs = context.getSharedPreferences("lwm", Context.MODE_PRIVATE);
    }

    /**
     *  已安装程序的版本号。
     */
    static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package manager cannot find this app, and checkVersionChanged
            // then compares 0 with the stored code.
            return 0;
        }
    }

    /**
     *  版本号与上次运行时保存的不同时返回true（首次运行也是），并保存新的版本号。
     */
    public static boolean checkVersionChanged() {
        int versionCode = getVersionCode();
        // The default of -1 makes the first run differ from any real code. For example, with
        // nothing stored and installed code 1 the result is true; stored 1 and installed 2 gives
        // true and saves 2; the next call gives false.
        boolean changed = prefs.getInt(KEY_VERSION_CODE, -1) != versionCode;
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
        return changed;
    }

    public static String getUpdateUrl() {
        return context.getString(R.string.update_url);
    }

    /**
     *  每日壁纸页面的地址，更新配置给出的地址优先。
     */
    public static String getLiveUrl() {
        // The resource value is used only while setLiveUrl has never saved one.
        return prefs.getString(KEY_LIVE_URL, context.getString(R.string.live_url));
    }

    static void setLiveUrl(String url) {
        prefs.edit().putString(KEY_LIVE_URL, url).commit();
    }
}
