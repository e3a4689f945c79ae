/*
 * Read-only row of the file_path table; FilePathDao builds it from a cursor and reads its getters
 * to insert or delete rows.
 */
package org.quavetor.app.db.model;

/**
 * 已缓存文件：保存时间、key（url 的 MD5）、本地路径与大小
 */
public class FilePath {
    /**
     * getPaths in FilePathDao sorts rows on this value.
     */
    private long time;
    private String key;
    private String path;
    private int size;

    public FilePath(long time, String key, String path, int size) {
        this.time = time;
        this.key = key;
        this.path = path;
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }
}
