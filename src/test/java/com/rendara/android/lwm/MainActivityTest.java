/*
 * Robolectric tests of MainActivity as the user sees it: the list of installed live wallpapers and
 * its buttons and rows, package broadcasts, the first-run shortcut offer, the daily page's WebView
 * and its links, the options menu and the back key. setUp installs one system wallpaper and one
 * user wallpaper through SampleWallpaper, then starts the activity with its first scan finished,
 * so every test begins with two rows. Tests that need an AsyncTask to stay pending swap in a
 * paused executor, whose tasks do not run unless that executor is driven.
 */
package com.rendara.android.lwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendara.android.a.ApkDownloadTask;
import com.rendara.android.lwm.wallpaper.AppAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package names of the two sample wallpapers; AURORA is installed as a system package and TIDE
     * as a user one.
     */
    private static final String AURORA = "com.example.wp.aurora";
    private static final String TIDE = "com.example.wp.tide";

    private Application app;
    private MainActivity activity;
    private ListView list;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the activity starts, so its first scan finds both.
        SampleWallpaper.install(AURORA, "Aurora", true);
        SampleWallpaper.install(TIDE, "Tide", false);
        activity = SampleWallpaper.startMainActivity();
        list = activity.findViewById(R.id.lvMain);
        web = activity.findViewById(R.id.webViewMain);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The ad slot sits beside the list in the list's parent layout, not inside the list.
     */
    private ViewGroup listAdSlot() {
        return ((View) list.getParent()).findViewById(R.id.rlAd);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each view is built fresh from the adapter with no recycled view, so the titles
            // reflect the adapter's data, not what the ListView has laid out.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    private void pressBack() {
        // Both halves of the key press are sent and the looper is then idled, so handlers that act
        // on key up or post work have run before the next assertion.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsEachLiveWallpaperOnceTheScanEnds() {
        assertEquals(Arrays.asList("Aurora", "Tide"), titles());
        String[] packages = {AURORA, TIDE};
        // A system wallpaper can't be uninstalled, a user one can.
        int[] backgrounds = {R.drawable.xbtn_not_uninstall, R.drawable.xbtn_uninstall};
        for (int i = 0; i < 2; i++) {
            // The list's laid-out children, in the same order as packages.
            View row = list.getChildAt(i);
            // The size text is a label, two spaces, a whole number and KB, for example "size  12
            // KB".
            assertTrue(((TextView) row.findViewById(R.id.txtSize)).getText().toString().matches("size  \\d+ KB"));
            // The thumbnail comes from the shape drawable in the sample package, which inflates as
            // a GradientDrawable.
            assertTrue(((ImageView) row.findViewById(R.id.imgThumbnail)).getDrawable() instanceof GradientDrawable);
            Button uninstall = row.findViewById(R.id.btnUninstall);
            // The tag carries the package name the button acts on.
            assertEquals(packages[i], uninstall.getTag());
            // getCreatedFromResId tells which drawable resource the background was loaded from.
            assertEquals(backgrounds[i], shadowOf(uninstall.getBackground()).getCreatedFromResId());
        }
        // onUiEnd ran with a network: the ad slot is filled.
        assertEquals(1, listAdSlot().getChildCount());
    }

    @Test
    public void liveWallpaperButtonOpensThePickerOrToasts() {
        // Without checkActivities, Robolectric records any started intent, so the picker intent is
        // captured.
        activity.findViewById(R.id.btnLw).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.SET_WALLPAPER", intent.getAction());
        assertEquals(new ComponentName("com.android.wallpaper.livepicker",
                "com.android.wallpaper.livepicker.LiveWallpaperActivity"), intent.getComponent());

        // From here Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, and the test expects a toast instead of a crash.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btnLw).performClick();
        assertEquals(activity.getString(R.string.str_live_open_error), latestToast());
    }

    @Test
    public void uninstallButtonAsksToDeleteItsPackage() {
        // Row 1 is TIDE, the user package.
        Button uninstall = list.getChildAt(1).findViewById(R.id.btnUninstall);
        uninstall.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + TIDE, intent.getDataString());

        // The same failure path for the delete intent is expected to show the generic error toast.
        shadowOf(app).checkActivities(true);
        uninstall.performClick();
        assertEquals(activity.getString(R.string.str_error), latestToast());
    }

    @Test
    public void tappingARowOpensItsAppDetails() {
        // The clicked row's package goes into a package: URI for the details screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + AURORA, intent.getDataString());

        // A rescan still loading: the recycled row names no app, and tapping it opens nothing.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ((AppAdapter) list.getAdapter()).loadWallpapers();
        // Passing the existing row as convertView checks that a recycled view is blanked while the
        // rescan is pending, not left with Aurora's texts.
        View row = list.getAdapter().getView(0, list.getChildAt(0), list);
        assertEquals("", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Null means no intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void packageBroadcastsAppendAndRemoveRows() throws Exception {
        SampleWallpaper.install("com.example.wp.ember", "Ember", false);
        // The broadcast carries a package: URI, the same form the system uses for added packages.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wp.ember")));
        idle();
        // The new package is appended after the existing rows.
        assertEquals(Arrays.asList("Aurora", "Tide", "Ember"), titles());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TIDE)));
        idle();
        // Removal drops only TIDE's row.
        assertEquals(Arrays.asList("Aurora", "Ember"), titles());
        // Only the first scan ends in onUiEnd.
        assertEquals(1, listAdSlot().getChildCount());
    }

    @Test
    public void shortcutIsOfferedOnTheFirstRunOnly() {
        // The shortcut dialog from this test's first start is the latest dialog shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_msg_shortcut), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining sends no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Opened again directly so that the accepting path can be tested in the same run.
        activity.showShortcutDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Index 0 is the shortcut broadcast, since the list was empty before.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(activity.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(activity.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The fallback of true makes the check fail if the extra is missing, so it must be present
        // and false.
        assertFalse(shortcut.getBooleanExtra("duplicate", true));

        // The next run has the same version.
        ShadowDialog.reset();
        // No dialog shown on this second start may carry the shortcut message.
        SampleWallpaper.startMainActivity();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotEquals(activity.getString(R.string.str_msg_shortcut), shadowOf((AlertDialog) shown).getMessage());
        }
    }

    @Test
    public void dailyPageLoadsTheLiveUrlWhenFirstShown() {
        // The WebView loads nothing until the daily page is first shown.
        assertNull(shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.btnVeryDayLive).performClick();
        // No config has stored a live URL in this test, so the resource default is what loads.
        assertEquals(activity.getString(R.string.live_url), shadowOf(web).getLastLoadedUrl());

        View progress = activity.findViewById(R.id.proBarMain);
        // The chrome client drives the progress bar: visible while loading, hidden at 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void pageLinksOpenDetailsReloadOrStayInThePage() {
        activity.findViewById(R.id.btnVeryDayLive).performClick();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary link is loaded in the same WebView.
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other.html");
        assertEquals("http://127.0.0.1/other.html", shadowOf(web).getLastLoadedUrl());
        // A link to the error page marked #lmd:error brings back the live URL instead.
        client.shouldOverrideUrlLoading(web, activity.getString(R.string.error_url) + "#lmd:error");
        assertEquals(activity.getString(R.string.live_url), shadowOf(web).getLastLoadedUrl());

        String detail = "http://127.0.0.1/detail.html#lmd:detail";
        // A #lmd:detail link opens DetailActivity with the URL in its intent instead of loading it
        // here.
        client.shouldOverrideUrlLoading(web, detail);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent starts the detail activity, which is expected to load exactly that
        // URL.
        DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView detailWeb = detailActivity.findViewById(R.id.webViewMain);
        assertEquals(detail, shadowOf(detailWeb).getLastLoadedUrl());
        // #lmd:return in the detail page finishes DetailActivity.
        shadowOf(detailWeb).getWebViewClient().shouldOverrideUrlLoading(detailWeb, "http://127.0.0.1/detail.html#lmd:return");
        assertTrue(detailActivity.isFinishing());
    }

    @Test
    public void loadErrorToastsAndShowsTheErrorPage() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With the shadow's default connected network, this counts as a connection error and the
        // error page is loaded.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1/live.html");
        assertEquals(activity.getString(R.string.net_netwrok_connect_error), latestToast());
        assertEquals(activity.getString(R.string.error_url), shadowOf(web).getLastLoadedUrl());

        // With no active network, the same kind of error gets the not-available message instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/live.html");
        assertEquals(activity.getString(R.string.net_netwrok_not_available), latestToast());
    }

    @Test
    public void menuRefreshesAboutAndCancelsTheDownload() {
        Menu menu = new RoboMenu(activity);
        // RoboMenu lets the options menu be inflated and its items selected without an action bar.
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        // Refresh switches the pager to page 1 and loads the live URL.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        assertEquals(activity.getString(R.string.live_url), shadowOf(web).getLastLoadedUrl());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        assertEquals(activity.getString(R.string.str_about) + " (1.0)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_cancel_task));
        // With no download running, the cancel item only shows a toast.
        assertEquals(activity.getString(R.string.net_download_not_tasking), latestToast());

        // The paused executor leaves the task pending after onPreExecute has marked it running, so
        // there is something to cancel.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        new ApkDownloadTask(activity, "http://127.0.0.1/lwm.apk").execute();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_cancel_task));
        idle();
        // idle delivers the cancellation, which clears the slot.
        assertFalse(ApkDownloadTask.isRunning());
    }

    @Test
    public void backReturnsToTheListThenCloses() {
        activity.findViewById(R.id.btnVeryDayLive).performClick();
        // The first back press on the daily page returns to the list page without finishing.
        pressBack();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        assertFalse(activity.isFinishing());
        pressBack();
        // Back on the list page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneDownloadAtATimeAndBackAsksBeforeCancellingIt() {
        // Downloads stay pending, so the first one is still running when the second arrives.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        DownloadListener downloads = shadowOf(web).getDownloadListener();
        // The WebView's download listener is how the page starts an ApkDownloadTask.
        downloads.onDownloadStart("http://127.0.0.1/a.apk", "", "", "application/vnd.android.package-archive", 0);
        assertTrue(ApkDownloadTask.isRunning());
        downloads.onDownloadStart("http://127.0.0.1/b.apk", "", "", "application/vnd.android.package-archive", 0);
        // A second download while one is running is refused with a toast.
        assertEquals(activity.getString(R.string.net_download_tasking), latestToast());

        // With a download running, back asks first instead of finishing.
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_exit_cancel), shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        // Confirming finishes the activity and cancels the download.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(ApkDownloadTask.isRunning());
    }
}
