/*
 * Opens the greenDAO database through the generated SchemaOpenHelper base and, when the schema
 * version changes, runs the base upgrade and then migrates the account, group and id-card tables
 * with MigrationHelper.
 */
package com.rallarex.idverification.hz.greendao.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rallarex.idverification.hz.greendao.AccountDao;
import com.rallarex.idverification.hz.greendao.DaoMaster;
import com.rallarex.idverification.hz.greendao.GroupDao;
import com.rallarex.idverification.hz.greendao.IdcardDao;

import org.greenrobot.greendao.database.Database;

public class UpgradeOpenHelper extends DaoMaster.SchemaOpenHelper {

    public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The parent's upgrade runs first, so the three migrations below work on whatever schema
        // it leaves behind.
        super.onUpgrade(db, oldVersion, newVersion);
        // Migrate each table separately
        MigrationHelper.getInstance().migrate(db, AccountDao.class);
        // Each call runs on the same db in sequence and gets one DAO class, so adding a table
        // means adding another call here.
        MigrationHelper.getInstance().migrate(db, GroupDao.class);
        MigrationHelper.getInstance().migrate(db, IdcardDao.class);
    }
}
