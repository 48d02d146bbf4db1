/*
 * Test fixture that makes Robolectric see real live wallpaper packages, and that starts
 * MainActivity. install builds a minimal package with aapt. It registers the package's
 * PackageInfo, its Resources and a ResolveInfo for the wallpaper service intent with the shadow
 * package manager, so code that queries wallpaper services and loads their labels and thumbnails
 * works on it. Built files are cached per package and label for the life of the JVM.
 * startMainActivity installs an inline AsyncTask executor, runs the activity through setup and
 * idles the main looper.
 */
package com.rendara.android.lwm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Test data: a tiny live wallpaper package, built by aapt and installed into Robolectric's
 * package manager the way the system would list it; and MainActivity started in its host.
 */
public final class SampleWallpaper {

    /**
     * The Android XML namespace declaration, spliced into the root element of each generated
     * resource file.
     */
    private static final String ANDROID = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
    /**
     * Static, so a package built by one test is reused by later tests in the same JVM.
     */
    private static final Map<String, File> BUILT = new HashMap<>();

    private SampleWallpaper() {
    }

    /** The host's part of a start: MainActivity created and shown, its first wallpaper scan run to its end. */
    public static MainActivity startMainActivity() {
        // Background work runs at execute, so the first scan completes during setup, and idle then
        // delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // setup drives the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Installs packageName with one wallpaper service labelled label. */
    public static void install(String packageName, String label, boolean system) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = build(packageName, label);

        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // Both source paths point at the built file, so anything reading the package from disk
        // finds it.
        app.sourceDir = app.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM marks a preinstalled package, which MainActivityTest expects to show with
        // the not-uninstall button.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);

        // Resources are read from the built file, so the label and the wallpaper XML resolve
        // against the package's own ids.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        // Registered under the package name, so the shadow package manager can hand out these
        // Resources for this package.
        ShadowPackageManager.resources.put(packageName, resources);

        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".Wallpaper";
        service.applicationInfo = app;
        // Ids are looked up by name because aapt assigns them; 0 would mean the resource is
        // missing.
        service.labelRes = resources.getIdentifier("label", "string", packageName);
        service.metaData = new Bundle();
        // The meta-data points at the wallpaper XML, which names the thumbnail drawable.
        service.metaData.putInt(WallpaperService.SERVICE_META_DATA,
                resources.getIdentifier("wallpaper", "xml", packageName));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = service;
        // Registered for the wallpaper service action, so a query for that intent returns this
        // service.
        packageManager.addResolveInfoForIntent(new Intent(WallpaperService.SERVICE_INTERFACE), resolveInfo);
    }

    private static File build(String packageName, String label) throws Exception {
        // The key is the package name and the label run together, for example com.example.wp.tide
        // followed by Tide.
        File built = BUILT.get(packageName + label);
        if (built != null) {
            return built;
        }
        // A fresh temp directory for each build keeps the sources of different packages apart.
        Path dir = Files.createTempDirectory("wallpaper");
        write(dir, "AndroidManifest.xml", "<manifest " + ANDROID + " package=\"" + packageName + "\">"
                + "<application><service android:name=\".Wallpaper\" android:label=\"@string/label\""
                + " android:permission=\"android.permission.BIND_WALLPAPER\"><intent-filter>"
                + "<action android:name=\"" + WallpaperService.SERVICE_INTERFACE + "\"/></intent-filter>"
                + "<meta-data android:name=\"" + WallpaperService.SERVICE_META_DATA + "\""
                + " android:resource=\"@xml/wallpaper\"/></service></application></manifest>");
        write(dir, "res/values/strings.xml", "<resources><string name=\"label\">" + label + "</string></resources>");
        write(dir, "res/drawable/thumbnail.xml", "<shape " + ANDROID + "><solid android:color=\"#3F51B5\"/>"
                + "<size android:width=\"64dp\" android:height=\"64dp\"/></shape>");
        write(dir, "res/xml/wallpaper.xml", "<wallpaper " + ANDROID + " android:thumbnail=\"@drawable/thumbnail\"/>");
        File apk = dir.resolve("wallpaper.apk").toFile();
        // -f overwrites, -M gives the manifest, -S the resource directory, -I the framework
        // resources named by the framework.res system property and -F the output file; inheritIO
        // shows aapt's messages in the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", System.getProperty("framework.res"), "-F", apk.getPath())
                .inheritIO().start();
        // A non-zero exit means there is no usable package, so the test fails here and not later.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed for " + packageName);
        }
        // Cached only after a successful build.
        BUILT.put(packageName + label, apk);
        return apk;
    }

    private static void write(Path dir, String name, String text) throws Exception {
        Path file = dir.resolve(name);
        // Creates res/values and the other subdirectories as needed.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
