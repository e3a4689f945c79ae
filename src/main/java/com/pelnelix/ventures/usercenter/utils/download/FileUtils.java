/*
 * Builds and removes the per-start-id folder used by DownloadApi. getFilePath only computes a File
 * and creates nothing. clearFilePath deletes that folder's whole tree.
 */
package com.pelnelix.ventures.usercenter.utils.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the start (splash) config's files are kept: one folder per start id under the app's
 * folder on external storage.
 */
public class FileUtils {

    public static File getFilePath(Context context, String packageName, int startId) {
        // If external storage gives no root, the app's internal files folder is used instead.
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = context.getFilesDir();
        }
        // For example, package "com.x" and id 7 give <root>/com.x/start/7.
        return new File(root, packageName + File.separator + "start" + File.separator + startId);
    }

    /** Deletes the files of start id startId. */
    public static void clearFilePath(Context context, String packageName, int startId) {
        delete(getFilePath(context, packageName, startId));
    }

    /**
     * Deletes depth first, so each folder is emptied before its own delete. listFiles returns null
     * for plain files and missing paths, which ends the recursion. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
