/*
 * Robolectric tests that run the update and download flow against a real HTTP server on the
 * loopback interface. The server answers /update.json with a config built from the versionCode
 * field at the time of each request, and answers /lwm.apk with 3000 zero bytes. Each test triggers
 * a check or a download, then idles the main looper so AsyncTask results reach the UI thread. Only
 * then does it check dialogs, toasts, started intents and the temp directory.
 */
package com.rendara.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rendara.android.lwm.MainActivity;
import com.rendara.android.lwm.R;
import com.rendara.android.lwm.SampleWallpaper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile int versionCode;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/update.json", exchange -> respond(exchange, ("{\"versionCode\": " + versionCode
                + ", \"apkUrl\": \"" + base + "/lwm.apk\", \"liveUrl\": \"" + base + "/live.html\"}")
                .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/lwm.apk", exchange -> respond(exchange, new byte[3000]));
        server.start();
        // Starting the activity also installs the inline executor, so unless a test replaces it,
        // later tasks run their background step during execute.
        activity = SampleWallpaper.startMainActivity();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        // The exact length is declared, so the client reads a fixed-length body that ends with the
        // last byte.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void idle() {
        // Runs the main-thread work that AsyncTask posted, such as onPostExecute, which otherwise
        // stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOffersADownloadThatEndsInTheInstaller() {
        // 2 exceeds the installed code while 1 does not, which sameVersionOffersNothing relies on.
        versionCode = 2;
        new UpdateChecker(activity).checkUpdate(base + "/update.json");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_msg_update), shadowOf(dialog).getMessage());

        // The neutral button is the confirm button; clicking it starts the download, and idle then
        // runs its onPostExecute.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file holds exactly the 3000 bytes the server sent.
        assertEquals(3000, new File(install.getData().getPath()).length());
        // onPostExecute has cleared the running slot.
        assertFalse(ApkDownloadTask.isRunning());
    }

    @Test
    public void sameVersionOffersNothing() {
        versionCode = 1;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new UpdateChecker(activity).checkUpdate(base + "/update.json");
        idle();
        assertEquals(base + "/live.html", AppPrefs.getLiveUrl());
        // The same object as before the check means no new dialog was shown; the earlier one may
        // come from the activity start.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateConfigOnlyStoresTheLiveUrl() {
        // A newer version that updateConfig must still not offer, since it runs the task without
        // the version check.
        versionCode = 2;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new UpdateChecker(activity).updateConfig(base + "/update.json");
        idle();
        assertEquals(base + "/live.html", AppPrefs.getLiveUrl());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadToastsAndLeavesNoFile() {
        // No handler exists for this path, so the server answers 404. HttpURLConnection then
        // throws on getInputStream, and the task deletes its file and returns null.
        new ApkDownloadTask(activity, base + "/missing.apk").execute();
        idle();
        assertEquals(activity.getString(R.string.str_error), ShadowToast.getTextOfLatestToast());
        // listFiles is not null because createTempFile made the directory before the request
        // failed.
        assertEquals(0, Storage.getTempDir().listFiles().length);
    }

    @Test
    public void cancelledDownloadStopsAndLeavesNoFile() throws Exception {
        CountDownLatch sent = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Declares 20000 bytes but sends only half, then holds back the rest until release, so the
        // download stays stuck mid-body.
        server.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, 20000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10000]);
            out.flush();
            sent.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[10000]);
            } catch (InterruptedException | IOException e) {
                // the client is gone
            }
            exchange.close();
        });
        // A real thread replaces the inline executor, so doInBackground can block there while the
        // test thread cancels.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        new ApkDownloadTask(activity, base + "/slow.apk").execute();
        // Waiting for the first half makes sure the download is under way before it is cancelled.
        assertTrue(sent.await(10, TimeUnit.SECONDS));

        // Cancelling before release means the body cannot finish first; once the rest is sent, the
        // copy loop sees the flag at its next check and stops.
        ApkDownloadTask.requestCancel();
        release.countDown();
        executor.shutdown();
        // Waits for doInBackground to return; idle then delivers onCancelled.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        assertFalse(ApkDownloadTask.isRunning());
        assertEquals(0, Storage.getTempDir().listFiles().length);
        // No installer intent is started for a cancelled download.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
