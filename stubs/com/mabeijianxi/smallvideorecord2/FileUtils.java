/* Stand-in for small-video-record's FileUtils (see DeviceUtils): deletes a file, or a folder with its contents. */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }
}
