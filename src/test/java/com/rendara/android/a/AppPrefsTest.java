/*
 * Robolectric tests of upgrade detection. checkVersionChanged reports the first run and a raised
 * version code once each. Temporary files survive the start on which the version changed and are
 * removed by the next start.
 */
package com.rendara.android.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.rendara.android.lwm.SampleWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void versionChangeIsSeenOnTheFirstRunAndAfterAnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        assertTrue(AppPrefs.checkVersionChanged());
        assertFalse(AppPrefs.checkVersionChanged());

        // Raises the installed version code through the shadow package manager, so getVersionCode
        // now returns 2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertTrue(AppPrefs.checkVersionChanged());
        assertFalse(AppPrefs.checkVersionChanged());
    }

    @Test
    public void tempFilesAreKeptOnTheVersionChangeRunAndClearedOnTheNext() throws Exception {
        File file = Storage.createTempFile(".apk");
        // The first start in a fresh test sees a changed version and is expected to keep the file;
        // the second sees the same version and is expected to have emptied the temp directory.
        SampleWallpaper.startMainActivity();
        assertTrue(file.exists());
        SampleWallpaper.startMainActivity();
        assertFalse(file.exists());
    }
}
