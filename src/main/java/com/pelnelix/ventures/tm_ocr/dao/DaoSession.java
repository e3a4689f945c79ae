/*
 * Opens the OCR history database tm_ocr.db at version 1 and exposes its single DAO. The first time
 * the database is opened, the SQLiteOpenHelper creates the TM_MEMORY_ENTITY table through
 * TMMemoryEntityDao.createTable. loadAll routes requests by entity class to that DAO.
 */
package com.pelnelix.ventures.tm_ocr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;

import java.util.List;

/**
 * 识别记录数据库（tm_ocr.db）的会话：按实体类读取全部记录，或取实体的 Dao
 */
public class DaoSession {

    private final Context context;
    private final TMMemoryEntityDao tmMemoryEntityDao;

    public DaoSession(Context context) {
        this.context = context;
        // The helper opens the database lazily, on the DAO's first call to getWritableDatabase or
        // getReadableDatabase.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "tm_ocr.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TMMemoryEntityDao.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        tmMemoryEntityDao = new TMMemoryEntityDao(helper);
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> loadAll(Class<T> entityClass) {
        if (entityClass == TMMemoryEntity.class) {
            return (List<T>) tmMemoryEntityDao.loadAll();
        }
        // Any class other than TMMemoryEntity has no DAO, so the call throws here.
        throw new IllegalArgumentException("no dao for " + entityClass);
    }

    public TMMemoryEntityDao getTMMemoryEntityDao() {
        return tmMemoryEntityDao;
    }
}
