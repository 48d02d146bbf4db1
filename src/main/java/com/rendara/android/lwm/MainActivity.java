/*
 * Main screen of the live wallpaper manager. onCreate sets up preferences and analytics, then
 * fills a two-page ViewPager from a WallpaperPagerAdapter and registers the adapter's package
 * receiver, which onDestroy unregisters. When the first wallpaper load ends, WallpaperLoadTask
 * calls onUiEnd. After a version change onUiEnd offers a shortcut; when the network is up it
 * attaches ads and checks for updates; without a version change it clears temporary files. Menu
 * items, the back key and list-row button clicks (this activity is their click listener) switch
 * pages, cancel downloads, open the live wallpaper picker and start uninstalls.
 */
package com.rendara.android.lwm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.rendara.android.a.Analytics;
import com.rendara.android.a.ApkDownloadTask;
import com.rendara.android.a.AppPrefs;
import com.rendara.android.a.Log;
import com.rendara.android.a.NetworkUtil;
import com.rendara.android.a.Storage;
import com.rendara.android.a.UpdateChecker;
import com.rendara.android.lwm.wallpaper.WallpaperPagerAdapter;

/**
 *  <p>应用程序的动态壁纸主界面。</p>
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager = null;
    private WallpaperPagerAdapter pagerAdapter = null;
    private PackageManager packageManager = null;

    //--------------------------------------------------------------------
    //  inner method
    //--------------------------------------------------------------------

    /**
     *  初始化相关数据管理类。
     */
    private void initManagers() {
        // Runs from onCreate before the layout is set, so AppPrefs and analytics are ready before
        // any adapter or panel is built.
        Log.debug("live wallpaper manager init ...");

        //  初始化设置信息
        AppPrefs.init(this);

        //  初始化统计跟踪
        Analytics.initTracking(this);
    }

    /**
     *  创建快捷方式
     */
    final void addShortcut() {

        Log.debug("the first install action ...");

        // The launcher's install-shortcut broadcast; a launcher that handles it adds a home-screen
        // icon using the name, icon and target intent attached below.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // The shortcut target is an explicit intent for this activity, built on the application
        // context rather than the activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 是否允许重复创建
        shortcut.putExtra("duplicate", false);

        // 发送广播
        sendBroadcast(shortcut);
    }

    /**
     *  在UI完全加载后调用的方法。
     */
    public void onUiEnd() {

        // Called by WallpaperLoadTask.onPostExecute after the first wallpaper list load has
        // finished, so the dialogs and update checks below start only once the list is populated.
        Log.debug("on ui end action ... ");

        //  检查程序是否有版本变化，如果有版本变化，则显示是否增加快捷方式按钮。
        boolean versionChanged = AppPrefs.checkVersionChanged();
        // The result is kept in one local and reused for all three decisions below: shortcut
        // dialog, which update call runs, and whether temp files are cleared.
        if (versionChanged) {
            this.showShortcutDialog();
        }

        //  检查网络是否有效。
        if (NetworkUtil.isNetworkAvailable(this)) {

            //  加载并显示广告
            pagerAdapter.attachAds();

            // After a version change only the update configuration is refreshed; otherwise the
            // automatic update check runs. Both use the update URL from AppPrefs, and neither runs
            // without a network.
            if (versionChanged) {
                new UpdateChecker(this).updateConfig(AppPrefs.getUpdateUrl());
            } else {
                //  自动检查更新
                new UpdateChecker(this).checkUpdate(AppPrefs.getUpdateUrl());
            }
        }

        // Temporary files from upgrades or downloads are cleared only when the version is
        // unchanged, so the first run after an upgrade leaves them in place.
        if (!versionChanged) {
            //  删除升级或下载产生的临时文件
            Storage.clearTempFiles();
        }
    }

    public void openLiveWallpaper() {
        // If the picker cannot be started, for example because the component does not exist on the
        // device, the exception is caught and a short error toast is shown instead of a crash.
        try {
            String className = "com.android.wallpaper.livepicker.LiveWallpaperListActivity";
            // The live wallpaper picker package names its activity differently from Ice Cream
            // Sandwich (API 14) on, so the class name is chosen by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                className = "com.android.wallpaper.livepicker.LiveWallpaperActivity";
            }
            Intent it = new Intent();
            ComponentName cn = new ComponentName("com.android.wallpaper.livepicker", className);
            it.setComponent(cn);
            it.setAction("android.intent.action.SET_WALLPAPER");
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, this.getResources().getString(R.string.str_live_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  显示创建快捷方式对话框。
     */
    public void showShortcutDialog() {

        Log.info("ask create shortcut");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.str_msg_shortcut));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getResources().getString(R.string.str_shortcut));
        // Only the neutral (confirm) button acts, through MainShortcutDialogListener calling
        // addShortcut; the cancel button has a null listener and only dismisses the dialog.
        builder.setNeutralButton(getResources().getString(R.string.btn_confirm), new MainShortcutDialogListener(this));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), null);

        //  建立对话框
        AlertDialog dialog = builder.create();

        //  显示对话框
        dialog.show();
    }

    //--------------------------------------------------------------------
    //  life-cycle
    //--------------------------------------------------------------------

    /**
     *  Activity对象初始化。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  初始化管理器
        initManagers();

        //  基本ui设定
        setContentView(R.layout.activity_main);

        //  初始化系统变量
        packageManager = this.getPackageManager();

        //  初始化UI引用
        viewPager = (ViewPager)this.findViewById(R.id.vpMain);
        // The adapter inflates both pages once: page 0 is the wallpaper list panel and page 1 is
        // the web panel.
        pagerAdapter = new WallpaperPagerAdapter(this); //  载入ViewPager
        viewPager.setAdapter(pagerAdapter);
        // The listener loads the live URL the first time page 1 is selected while the web panel is
        // not yet loaded.
        viewPager.setOnPageChangeListener(pagerAdapter.getPageListener());

        //  监听删除和安装应用事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package added/removed broadcasts carry "package:" data URIs, and a filter without that
        // scheme would match none of them.
        intentFilter.addDataScheme("package");
        // The same receiver object from getReceiver must be passed to unregisterReceiver in
        // onDestroy.
        this.registerReceiver(pagerAdapter.getReceiver(), intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item uses group 0 and order 0, so the menu shows them in the order they are added.
        menu.add(0, R.id.menu_cancel_task, 0, R.string.menu_cancel_task);
        menu.add(0, R.id.menu_refresh, 0, R.string.menu_refresh);
        menu.add(0, R.id.menu_about, 0, R.string.menu_about);
        //返回true则显示菜单
        return true;
    }

    /**
     *  当菜单被选择的时候调用，获得选择的到底是哪个菜单
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel_task:
                // A cancel is requested only while a download runs; otherwise a toast says there
                // is no download task.
                if (ApkDownloadTask.isRunning()) {
                    ApkDownloadTask.requestCancel();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.net_download_not_tasking), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_refresh:
                // Refresh switches to the web page (index 1) if the list page is showing, then
                // reloads the live URL and refreshes the update configuration.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                }
                pagerAdapter.loadLiveUrl();
                new UpdateChecker(this).updateConfig(AppPrefs.getUpdateUrl());
                break;
            case R.id.menu_about:
                //  获取版本号
                String version = "";
                // If the package lookup fails, version stays empty and the dialog title shows the
                // about text followed by empty parentheses.
                try {
                    version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                //  建立版本提示
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getResources().getString(R.string.str_about) + " (" + version + ")")
                        .setMessage(getResources().getString(R.string.str_about_message))
                        .show();
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Rows from AppAdapter and the main layout's buttons share this one handler, which is
        // chosen by view id.
        switch (v.getId()) {
        case R.id.btnLw:
            openLiveWallpaper();
            break;
        case R.id.btnVeryDayLive:
            viewPager.setCurrentItem(1);
            break;
        case R.id.btnUninstall:
            try {
                //  卸载应用程序
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                // The tag holds the package name that AppAdapter.getView stores on the button,
                // e.g. tag "foo" becomes the URI "package:foo" for the system delete screen. A
                // null tag throws here, and the catch turns that into an error toast.
                intent.setData(Uri.parse("package:" + v.getTag().toString()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.str_error), Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver that onCreate registered; unregistering a receiver that was never
        // registered throws, so the two calls must stay paired.
        super.onDestroy();

        //  取消注册删除和安装应用事件
        this.unregisterReceiver(pagerAdapter.getReceiver());
    }

    /**
     * 捕获返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true, so back presses handled here are swallowed; only the branches that
        // call super take super's result.
        boolean consumed = true;

        // Back on page 1 returns to page 0. Back on page 0 asks for confirmation while a download
        // runs, and otherwise falls through to the default behaviour, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //  如果在第二个页面点击返回，则返回到第一个页面。
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            } else {
                if (ApkDownloadTask.isRunning()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.download_exit_cancel));
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(getResources().getString(R.string.str_exit));
                    builder.setNeutralButton(getResources().getString(R.string.btn_confirm), new MainExitDialogListener(this));
                    builder.setNegativeButton(getResources().getString(R.string.btn_cancel), null);

                    //  建立对话框
                    AlertDialog dialog = builder.create();

                    //  显示对话框
                    dialog.show();
                } else {
                    //  取消下载任务
                    ApkDownloadTask.requestCancel();

                    consumed = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is resumed and paused in step with onResume and onPause.
        Analytics.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.pauseTracking(this);
    }
}
