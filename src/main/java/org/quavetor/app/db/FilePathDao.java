/*
 * Keeps cached-file records in SQLite, one row per key. insert replaces any row with the same key,
 * so saving again updates the time, path and size. getPath looks up one path, getPaths lists all
 * rows oldest first, and delete removes a row by key.
 */
package org.quavetor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.quavetor.app.db.model.FilePath;

import java.util.ArrayList;
import java.util.List;

/**
 * 已缓存文件表 file_path，按保存时间从早到晚读出
 */
public class FilePathDao extends SQLiteOpenHelper {

    private static final String TABLE = "file_path";

    public FilePathDao(Context context) {
        super(context, "disclose_file_path.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making key the primary key is what lets the insert's CONFLICT_REPLACE overwrite a row
        // instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, time INTEGER, path TEXT, size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getPath(String key) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"path"}, "key = ?", new String[]{key}, null, null, null)) {
            // A key with no row yields null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void insert(FilePath filePath) {
        ContentValues values = new ContentValues();
        values.put("key", filePath.getKey());
        values.put("time", filePath.getTime());
        values.put("path", filePath.getPath());
        values.put("size", filePath.getSize());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<FilePath> getPaths() {
        List<FilePath> paths = new ArrayList<>();
        // Sorted by time ascending; the column order must match the cursor indexes below, which
        // feed the FilePath constructor in its own order.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"time", "key", "path", "size"}, null, null, null, null, "time")) {
            while (c.moveToNext()) {
                paths.add(new FilePath(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return paths;
    }

    public void delete(FilePath filePath) {
        getWritableDatabase().delete(TABLE, "key = ?", new String[]{filePath.getKey()});
    }
}
