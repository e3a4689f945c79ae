/*
 * Maps URLs to local file paths stored through FilePathDao, keyed by Md5Util.getPwd of the URL.
 * savePath first frees space in the media directory by deleting recorded files, then inserts the
 * new record stamped with the current time. clearTempVideo empties the temp directory on a
 * background thread.
 */
package org.quavetor.app.util;

import android.util.Log;

import com.mabeijianxi.smallvideorecord2.FileUtils;

import java.io.File;
import java.util.List;

import org.quavetor.app.context.AppConfig;
import org.quavetor.app.context.DiscloseApplication;
import org.quavetor.app.db.FilePathDao;
import org.quavetor.app.db.model.FilePath;
import org.quavetor.lib.utils.AppUtil;

public class PathManager {
    /**
     * Created when the class loads, so DiscloseApplication.instance must already be set before
     * PathManager is first touched.
     */
    private static final PathManager ourInstance = new PathManager();
    private FilePathDao filePathDao;

    public static PathManager getInstance() {
        return ourInstance;
    }

    private PathManager() {
        filePathDao = new FilePathDao(DiscloseApplication.instance);
    }

    public String getPath(String url) {
        return filePathDao.getPath(Md5Util.getPwd(url));
    }

    public void savePath(String url, String path, int size) {
        // Eviction runs before the insert, so the entry being saved can never be evicted by its
        // own call.
        checkOverSize(size);
        filePathDao.insert(new FilePath(System.currentTimeMillis(), Md5Util.getPwd(url), path, size));
    }

    private void checkOverSize(int size) {
        List<FilePath> filePaths = filePathDao.getPaths();
        File file1 = new File(AppUtil.INSTANCE.getTargetPath(AppConfig.INSTANCE.getDIR_MEDIA()));
        if (!file1.exists()) {
            file1.mkdirs();
        }
        long space = file1.getUsableSpace();
        // Removes the first listed entry's file and row until usable space reaches size or no
        // entries remain; e.g. size 50 MB with 30 MB free and a 25 MB first file stops after one
        // pass at 55 MB. If the list runs out, the insert still happens.
        while (space < size && filePaths.size() > 0) {
            Log.d("PathManager", "usableSpace:" + space + ",size:" + size);
            FilePath filePath = filePaths.get(0);
            FileUtils.deleteFile(filePath.getPath());
            filePathDao.delete(filePath);
            // Dropping it from the local list makes the next pass pick the following entry.
            filePaths.remove(filePath);
            space = file1.getUsableSpace();
        }
    }

    public void clearTempVideo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(AppUtil.INSTANCE.getTargetPath(AppConfig.INSTANCE.getDIR_TEMP()));
            }
        }).start();
    }
}
