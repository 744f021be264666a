/*
 * Sets up a schema at version 2 for five entity tables and hands out sessions over it. The static
 * create and drop helpers delegate to each DAO's own table method, and SchemaOpenHelper uses the
 * create path when a new database is opened. The constructor registers the same five DAO classes
 * so that newSession can build a DaoSession from the shared configuration map. The number 2 is
 * passed in both the helper and the constructor, so the two must change together.
 */
package com.rallarex.idverification.hz.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        IdcardDao.createTable(db, ifNotExists);
        InvoiceDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AccountDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        IdcardDao.dropTable(db, ifExists);
        InvoiceDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 2);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 2");
            // false gives a plain CREATE TABLE, since a database being created has no tables yet;
            // a table that already existed would make SQLite report an error.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 2);
        registerDaoClass(AccountDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(IdcardDao.class);
        registerDaoClass(InvoiceDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope caches loaded entities by key within that session, so loading the same key
        // twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
