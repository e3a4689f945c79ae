/*
 * Inserts, deletes and lists OCR history rows in TM_MEMORY_ENTITY through the helper that
 * DaoSession passes in. Each method asks the helper for the database, so whichever call comes
 * first triggers table creation.
 */
package com.pelnelix.ventures.tm_ocr.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别记录表 TM_MEMORY_ENTITY 的增删查
 */
public class TMMemoryEntityDao {

    private static final String TABLE = "TM_MEMORY_ENTITY";

    private final SQLiteOpenHelper helper;

    TMMemoryEntityDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    static void createTable(SQLiteDatabase db) {
        // Column order matters, because loadAll reads _id, CONTENT, IMAGE_PATH and TIME by index 0
        // to 3.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONTENT TEXT, IMAGE_PATH TEXT, TIME INTEGER NOT NULL)");
    }

    /**
     * 保存一条记录，返回并写回它的 id
     */
    public long insert(TMMemoryEntity entity) {
        ContentValues values = new ContentValues();
        values.put("CONTENT", entity.getContent());
        values.put("IMAGE_PATH", entity.getImagePath());
        values.put("TIME", entity.getTime());
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 is then
        // stored as the entity's id too.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        entity.setId(id);
        return id;
    }

    public void delete(TMMemoryEntity entity) {
        // Rows are matched by _id only, so the entity must carry an id set by insert or loaded by
        // loadAll.
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * 全部记录，新的在前
     */
    public List<TMMemoryEntity> loadAll() {
        List<TMMemoryEntity> list = new ArrayList<>();
        // Rows with equal TIME are ordered by the newer _id first. try-with-resources closes the
        // cursor even if reading fails.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "TIME DESC, _id DESC")) {
            while (c.moveToNext()) {
                list.add(new TMMemoryEntity(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return list;
    }
}
