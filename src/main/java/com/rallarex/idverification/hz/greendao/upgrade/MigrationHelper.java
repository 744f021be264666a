package com.rallarex.idverification.hz.greendao.upgrade;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a table's rows across a schema change: the old table is renamed, the DAO's new table is
 * created, the rows are copied over, and the old table is dropped.
 */
public class MigrationHelper {
    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    public void migrate(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        String table = new DaoConfig(db, daoClass).tablename;
        List<String> oldColumns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        // No columns means the table does not exist yet, so there is nothing to copy.
        if (oldColumns.isEmpty()) {
            createTable(db, daoClass);
            return;
        }
        String temp = table + "_TEMP";
        // Removes a copy left by an earlier interrupted run, which would otherwise make the rename
        // fail.
        db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
        db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
        createTable(db, daoClass);
        // Shared columns are copied; a new NOT NULL column gets 0 or an empty text.
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Walks the new table's columns: a name also in the old table is copied as is, and a new
        // nullable column is left out and gets NULL. Old columns missing here are dropped.
        // Example: adding COUNT INTEGER NOT NULL to a table of _id and NAME gives SELECT
        // "_id","NAME",0 FROM "ACCOUNT_TEMP".
        cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            String column = "\"" + cursor.getString(cursor.getColumnIndex("name")) + "\"";
            String type = cursor.getString(cursor.getColumnIndex("type"));
            if (oldColumns.contains(cursor.getString(cursor.getColumnIndex("name")))) {
                columns.add(column);
                values.add(column);
            } else if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1) {
                columns.add(column);
                values.add("TEXT".equals(type) ? "''" : "0");
            }
        }
        cursor.close();
        db.execSQL("INSERT INTO \"" + table + "\" (" + TextUtils.join(",", columns) + ") SELECT "
                + TextUtils.join(",", values) + " FROM \"" + temp + "\"");
        db.execSQL("DROP TABLE \"" + temp + "\"");
    }

    private void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // invoke(null, ...) calls the static method with ifNotExists true; a missing method or
            // an exception thrown inside it surfaces as a DaoException.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
        } catch (Exception e) {
            throw new DaoException("Could not create the table of " + daoClass.getSimpleName(), e);
        }
    }
}
