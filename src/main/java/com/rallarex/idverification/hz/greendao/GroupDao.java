/*
 * Maps Group entities to a seven-column table and adds one query, findByParentId, which lists the
 * groups of a folder. Writing and reading follow the usual greenDAO pairing: bindValues fills
 * parameters 1 to 7 and readEntity reads columns offset to offset+6. Both follow the CREATE TABLE
 * order and the argument order of Group's constructor. The folder query is compiled once and
 * shared across threads through forCurrentThread, and only its parameter changes between calls.
 */
package com.rallarex.idverification.hz.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallarex.idverification.hz.greendao.entity.Group;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "GROUP" (quoted: GROUP is an SQL keyword). START_TIME holds the owning account's
 * id, END_TIME the containing folder's id (0 at the top level), SORT_ORDER the position.
 */
public class GroupDao extends AbstractDao<Group, Long> {

    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group. The first argument is the column position.
     */
    public static class Properties {
        /**
         * Constant names do not match their fields: GroupName is the id, SortIndex is sortOrder,
         * Owner is startTime and BoundUser is endTime; findByParentId filters on BoundUser, the
         * END_TIME column.
         */
        public final static Property GroupName = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
        /**
         * sortOrder is an int, so SORT_ORDER is NOT NULL and is always bound.
         */
        public final static Property SortIndex = new Property(3, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Owner = new Property(5, Long.class, "startTime", false, "START_TIME");
        public final static Property BoundUser = new Property(6, Long.class, "endTime", false, "END_TIME");
    }

    /**
     * Kept so attachEntity can hand it to each group.
     */
    private DaoSession daoSession;

    /** Built once on the first call of findByParentId, then reused for every folder id. */
    private Query<Group> parentQuery;

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation do nothing for an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"REMARK\" TEXT," + // 2: remark
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 3: sortOrder
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"START_TIME\" INTEGER," + // 5: startTime
                "\"END_TIME\" INTEGER);"); // 6: endTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Group entity) {
        // Reset first, so a null value skipped below stays NULL instead of keeping the previous
        // entity's parameter.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, SQLite assigns the next rowid and updateKeyAfterInsert stores it in the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
        // Always bound, since the primitive cannot be null.
        stmt.bindLong(4, entity.getSortOrder());
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(6, startTime);
        }
        // A group with a null endTime leaves END_TIME NULL, and an equality test against NULL is
        // never true, so findByParentId never returns it.
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(7, endTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Group entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Group entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Example with offset 0: SORT_ORDER 2 and END_TIME 5 give a group at sort position 2 with
        // endTime 5, which findByParentId(5) returns.
        return new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remark
            cursor.getInt(offset + 3), // sortOrder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // startTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // endTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortOrder(cursor.getInt(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setEndTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Group entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so later updates find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        // Accepts a null entity, unlike hasKey.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Group entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao update and refresh Group rows in place.
        return true;
    }

    /** Returns the groups inside the given folder. */
    public List<Group> findByParentId(Long folderId) {
        // The lock covers only the lazy build, so two threads cannot both create parentQuery; once
        // built, the query is never rebuilt.
        synchronized (this) {
            if (parentQuery == null) {
                QueryBuilder<Group> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the where clause; the real folder id is
                // set on each call below.
                queryBuilder.where(Properties.BoundUser.eq(null));
                parentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter here does
        // not race with another thread's call.
        Query<Group> query = parentQuery.forCurrentThread();
        // A null folderId compares END_TIME with NULL, which matches no row, so the list comes
        // back empty.
        query.setParameter(0, folderId);
        return query.list();
    }
}
