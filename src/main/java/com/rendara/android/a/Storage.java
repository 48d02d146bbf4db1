/*
 * Keeps the temporary files from downloads and upgrades in one directory, lwm/temp under external
 * storage, creating it on demand and emptying it on request.
 */
package com.rendara.android.a;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 *  <p>下载和升级产生的临时文件所在的目录。</p>
 *
 */
public final class Storage {

    private Storage() {
    }

    static File getTempDir() {
        return new File(Environment.getExternalStorageDirectory(), "lwm/temp");
    }

    /**
     *  在临时目录中创建一个新的文件。
     */
    static File createTempFile(String suffix) throws IOException {
        File dir = getTempDir();
        // mkdirs also creates missing parents; a failure becomes an IOException, so callers take
        // their normal error path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("lwm", suffix, dir);
    }

    /**
     *  删除升级或下载产生的临时文件。
     */
    public static void clearTempFiles() {
        File[] files = getTempDir().listFiles();
        // listFiles returns null when the directory does not exist yet, and that counts as nothing
        // to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct entries are deleted, and each result is logged, not checked.
            Log.debug("delete temp file " + file + ": " + file.delete());
        }
    }
}
