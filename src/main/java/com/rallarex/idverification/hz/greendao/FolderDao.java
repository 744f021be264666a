/*
 * Maps Folder entities to a four-column table, using the same greenDAO write and read routines as
 * the other DAOs. bindValues fills parameters 1 to 4 and readEntity reads columns offset to
 * offset+3. Both must follow the column order of the CREATE TABLE statement and of Folder's
 * constructor. Every column is nullable, so each value is null-checked on both paths.
 */
package com.rallarex.idverification.hz.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallarex.idverification.hz.greendao.entity.Folder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLDER". PARENT_ID holds the owning account's id; a folder's groups are the
 * groups whose END_TIME is the folder's id.
 */
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder. The first argument is the column position.
     */
    public static class Properties {
        /**
         * Constant names differ from the fields they map: FolderId is id and ParentNumber is
         * parentId.
         */
        public final static Property FolderId = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentNumber = new Property(1, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    }

    /**
     * Kept so attachEntity can hand it to each folder.
     */
    private DaoSession daoSession;

    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation do nothing for an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PARENT_ID\" INTEGER," + // 1: parentId
                "\"NAME\" TEXT," + // 2: name
                "\"REMARK\" TEXT);"); // 3: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Reset first, so a null value skipped below stays NULL instead of keeping the previous
        // entity's parameter.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, SQLite assigns the next rowid and updateKeyAfterInsert stores it in the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long parentId = entity.getParentId();
        // A folder without a parentId keeps PARENT_ID as NULL.
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Folder entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // With offset 0, a row (7, 3, name, NULL) becomes a folder with id 7, parentId 3 and a
        // null remark.
        return new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // remark
        );
    }

    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // The generated rowid becomes the folder's id, the value groups refer to in END_TIME.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Folder entity) {
        // Accepts a null entity, unlike hasKey.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Folder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao update and refresh Folder rows in place.
        return true;
    }
}
