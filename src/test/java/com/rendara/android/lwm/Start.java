/*
 * Installs two sample live wallpapers, starts MainActivity under Robolectric, and prints its
 * title, one line per list row, and each alert dialog and toast shown so far. It asserts nothing,
 * so it passes unless a step throws.
 */
package com.rendara.android.lwm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start, not part of the test command: runs MainActivity in its host, Robolectric,
 * with two sample live wallpapers installed, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Both wallpapers are installed before the activity starts, so they are already present
        // when startMainActivity runs.
        SampleWallpaper.install("com.example.wp.aurora", "Aurora", true);
        SampleWallpaper.install("com.example.wp.tide", "Tide", false);
        MainActivity activity = SampleWallpaper.startMainActivity();

        ListView list = activity.findViewById(R.id.lvMain);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh by calling the adapter with a null convertView, so no
            // recycled view is reused and the ListView's own child views are never read.
            View row = list.getAdapter().getView(i, null, list);
            // The tag is printed through string concatenation, so any object prints by its
            // toString and an unset tag prints as "null".
            System.out.println("row: " + ((TextView) row.findViewById(R.id.txtTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtSize)).getText()
                    + " | " + row.findViewById(R.id.btnUninstall).getTag());
        }
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            // Only AlertDialog shadows are asked for a title and message here; any other dialog in
            // the list is skipped.
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                        + " | " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow's private "text" field is read by reflection, so a Robolectric version
            // without that field name makes getField throw.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }
}
