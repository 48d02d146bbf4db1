/*
 * Sends debug and info messages to android.util.Log under one fixed tag, so all of the app's
 * output can be filtered together.
 */
package com.rendara.android.a;

/**
 *  <p>应用程序的日志输出，统一使用一个标签。</p>
 *
 */
public final class Log {

    private static final String TAG = "lwm";

    private Log() {
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }
}
