/*
 * Declares an empty package-private class with no members.
 */
package com.rendara.android.lwm.wallpaper;

class WallpaperUtil {
}
