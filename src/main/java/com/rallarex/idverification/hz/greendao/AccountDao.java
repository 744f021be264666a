/*
 * Maps Account entities to rows of a fourteen-column SQLite table for greenDAO's AbstractDao,
 * which calls these overrides when it inserts, updates, loads or refreshes. Writing goes through
 * bindValues, which fills statement parameters 1 to 14 in column order. Reading goes through
 * readEntity, which takes columns offset to offset+13 from a cursor. The Properties positions, the
 * CREATE TABLE column order, the binding indexes, the cursor offsets and the argument order of
 * Account's constructor must all stay in step. Each entity the DAO attaches is given this DAO's
 * session through attachEntity.
 */
package com.rallarex.idverification.hz.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallarex.idverification.hz.greendao.entity.Account;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT". Columns follow Account's all-args constructor; the login name is NAME
 * and the password CODE.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account. The first argument is the column position.
     */
    public static class Properties {
        /**
         * Constant names differ from the fields they map: UserName is the name field and AccountId
         * the code field, stored in NAME and CODE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "name", false, "NAME");
        public final static Property AccountId = new Property(2, String.class, "code", false, "CODE");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        /**
         * Level, Status, Count and Balance are primitives, so their columns are NOT NULL and are
         * read without a null check.
         */
        public final static Property Level = new Property(6, int.class, "level", false, "LEVEL");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Count = new Property(9, int.class, "count", false, "COUNT");
        public final static Property Balance = new Property(10, double.class, "balance", false, "BALANCE");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch and may be null.
         */
        public final static Property CreateTime = new Property(11, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(12, Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ParentId = new Property(13, Long.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Kept so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing for an existing table, which lets
        // MigrationHelper call it unconditionally through reflection.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CODE\" TEXT," + // 2: code
                "\"ADDRESS\" TEXT," + // 3: address
                "\"PHONE\" TEXT," + // 4: phone
                "\"EMAIL\" TEXT," + // 5: email
                "\"LEVEL\" INTEGER NOT NULL ," + // 6: level
                "\"REMARK\" TEXT," + // 7: remark
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"COUNT\" INTEGER NOT NULL ," + // 9: count
                "\"BALANCE\" REAL NOT NULL ," + // 10: balance
                "\"CREATE_TIME\" INTEGER," + // 11: createTime
                "\"UPDATE_TIME\" INTEGER," + // 12: updateTime
                "\"PARENT_ID\" INTEGER);"); // 13: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Clears parameters left from the previous entity, since a statement may be reused; any
        // value skipped below because it is null is then NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next rowid for the INTEGER
        // PRIMARY KEY and updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getName());
        bindString(stmt, 3, entity.getCode());
        bindString(stmt, 4, entity.getAddress());
        bindString(stmt, 5, entity.getPhone());
        bindString(stmt, 6, entity.getEmail());
        stmt.bindLong(7, entity.getLevel());
        bindString(stmt, 8, entity.getRemark());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getCount());
        stmt.bindDouble(11, entity.getBalance());
        // Dates go in as getTime() milliseconds: a Date 1500 ms after the epoch is stored as 1500
        // and read back by readEntity as new Date(1500).
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime.getTime());
        }
        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(13, updateTime.getTime());
        }
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
    }

    /**
     * Shared by the nullable text columns: a null string is left unbound and so stored as NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Account entity) {
        super.attachEntity(entity);
        // Gives the entity the session of the DAO that loaded or saved it.
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; the key is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Argument order must match Account's all-args constructor; with offset 2, for example,
        // name is read from cursor column 3 and parentId from column 15.
        return new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.getInt(offset + 6), // level
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // count
            cursor.getDouble(offset + 10), // balance
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // createTime
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // updateTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // parentId
        );
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing instance in the same column order instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLevel(cursor.getInt(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setCount(cursor.getInt(offset + 9));
        entity.setBalance(cursor.getDouble(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete finds the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // Accepts a null entity, unlike hasKey, which dereferences its argument.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Account entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao update and refresh Account rows in place.
        return true;
    }
}
