package com.rendara.android.a;

import android.app.Activity;

/**
 *  Stand-in for the tracking service, which is not rebuilt here: each call only logs what it
 *  would track.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void initTracking(Activity activity) {
        Log.info("tracking init: " + activity.getClass().getSimpleName());
    }

    public static void resumeTracking(Activity activity) {
        Log.info("tracking resume: " + activity.getClass().getSimpleName());
    }

    public static void pauseTracking(Activity activity) {
        Log.info("tracking pause: " + activity.getClass().getSimpleName());
    }
}
