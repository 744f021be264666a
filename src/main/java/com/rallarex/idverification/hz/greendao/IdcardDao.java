/*
 * Maps Idcard objects to rows of the IDCARD table and back for greenDAO. Properties fixes each
 * field's ordinal and column name, and createTable lays the columns out in that same order. Both
 * bindValues overloads write an entity into statement parameters at ordinal plus one, and the
 * readEntity methods read cursor columns at offset plus ordinal, so all four must stay in step
 * when a column is added or moved. SQLite assigns the _id key on insert, and updateKeyAfterInsert
 * copies it back. findByParentId keeps one lazily built query shared between threads and fills its
 * single parameter on each call.
 */
package com.rallarex.idverification.hz.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallarex.idverification.hz.greendao.entity.Idcard;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "IDCARD".
*/
public class IdcardDao extends AbstractDao<Idcard, Long> {

    public static final String TABLENAME = "IDCARD";

    /**
     * Properties of entity Idcard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 23 in column order: ordinal n is bound at parameter n + 1 and
         * read from cursor column offset + n, so PersonNumber (7) binds at 8 and is read from
         * offset + 7. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "idcardID", true, "_id");
        public final static Property IdcardName = new Property(1, String.class, "idcardName", false, "IDCARD_NAME");
        public final static Property PersonName = new Property(2, String.class, "personName", false, "PERSON_NAME");
        public final static Property PersonSex = new Property(3, String.class, "personSex", false, "PERSON_SEX");
        public final static Property PersonEthnicity = new Property(4, String.class, "personEthnicity", false, "PERSON_ETHNICITY");
        public final static Property PersonBirth = new Property(5, String.class, "personBirth", false, "PERSON_BIRTH");
        public final static Property PersonAddress = new Property(6, String.class, "personAddress", false, "PERSON_ADDRESS");
        public final static Property PersonNumber = new Property(7, String.class, "personNumber", false, "PERSON_NUMBER");
        public final static Property IssuingAuthority = new Property(8, String.class, "IssuingAuthority", false, "ISSUING_AUTHORITY");
        public final static Property LimitsTime = new Property(9, String.class, "limitsTime", false, "LIMITS_TIME");
        public final static Property IssuingDate = new Property(10, String.class, "IssuingDate", false, "ISSUING_DATE");
        public final static Property ExpiryDate = new Property(11, String.class, "ExpiryDate", false, "EXPIRY_DATE");
        public final static Property ThumbbailHeadFace = new Property(12, String.class, "thumbbailHeadFace", false, "THUMBBAIL_HEAD_FACE");
        public final static Property ThumbbailNationalFace = new Property(13, String.class, "thumbbailNationalFace", false, "THUMBBAIL_NATIONAL_FACE");
        public final static Property OriginalHeadFace = new Property(14, String.class, "originalHeadFace", false, "ORIGINAL_HEAD_FACE");
        public final static Property OriginalNationalFace = new Property(15, String.class, "originalNationalFace", false, "ORIGINAL_NATIONAL_FACE");
        public final static Property ThumbbailHeader = new Property(16, String.class, "thumbbailHeader", false, "THUMBBAIL_HEADER");
        public final static Property OriginalHeader = new Property(17, String.class, "originalHeader", false, "ORIGINAL_HEADER");
        public final static Property OrderIdcard = new Property(18, long.class, "orderIdcard", false, "ORDER_IDCARD");
        public final static Property CreateTime = new Property(19, String.class, "createTime", false, "CREATE_TIME");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean column type.
         */
        public final static Property IsCheckSuccess = new Property(20, boolean.class, "IsCheckSuccess", false, "IS_CHECK_SUCCESS");
        public final static Property ParentId = new Property(21, Long.class, "parentID", false, "PARENT_ID");
        public final static Property ThumbbailPath = new Property(22, String.class, "thumbbailPath", false, "THUMBBAIL_PATH");
        public final static Property IdVerificationContent = new Property(23, String.class, "idVerification_Content", false, "ID_VERIFICATION__CONTENT");
    }

    /**
     * Built on the first findByParentId call and reused afterwards; it is created while holding
     * this DAO's monitor.
     */
    private Query<Idcard> parentQuery;

    public IdcardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS "IDCARD" (...), which
        // leaves an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns marked NOT NULL must get a value on every insert. The bare TEXT columns may hold
        // NULL and are bound only when the entity has a value. The column order here matches the
        // Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"IDCARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IDCARD_NAME\" TEXT NOT NULL ," + // 1: idcardName
                "\"PERSON_NAME\" TEXT NOT NULL ," + // 2: personName
                "\"PERSON_SEX\" TEXT NOT NULL ," + // 3: personSex
                "\"PERSON_ETHNICITY\" TEXT NOT NULL ," + // 4: personEthnicity
                "\"PERSON_BIRTH\" TEXT NOT NULL ," + // 5: personBirth
                "\"PERSON_ADDRESS\" TEXT NOT NULL ," + // 6: personAddress
                "\"PERSON_NUMBER\" TEXT NOT NULL ," + // 7: personNumber
                "\"ISSUING_AUTHORITY\" TEXT NOT NULL ," + // 8: IssuingAuthority
                "\"LIMITS_TIME\" TEXT NOT NULL ," + // 9: limitsTime
                "\"ISSUING_DATE\" TEXT," + // 10: IssuingDate
                "\"EXPIRY_DATE\" TEXT," + // 11: ExpiryDate
                "\"THUMBBAIL_HEAD_FACE\" TEXT," + // 12: thumbbailHeadFace
                "\"THUMBBAIL_NATIONAL_FACE\" TEXT," + // 13: thumbbailNationalFace
                "\"ORIGINAL_HEAD_FACE\" TEXT NOT NULL ," + // 14: originalHeadFace
                "\"ORIGINAL_NATIONAL_FACE\" TEXT NOT NULL ," + // 15: originalNationalFace
                "\"THUMBBAIL_HEADER\" TEXT," + // 16: thumbbailHeader
                "\"ORIGINAL_HEADER\" TEXT NOT NULL ," + // 17: originalHeader
                "\"ORDER_IDCARD\" INTEGER NOT NULL ," + // 18: orderIdcard
                "\"CREATE_TIME\" TEXT NOT NULL ," + // 19: createTime
                "\"IS_CHECK_SUCCESS\" INTEGER NOT NULL ," + // 20: IsCheckSuccess
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 21: parentID
                "\"THUMBBAIL_PATH\" TEXT," + // 22: thumbbailPath
                "\"ID_VERIFICATION__CONTENT\" TEXT);"); // 23: idVerification_Content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IDCARD\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into an insert or update statement whose parameters are numbered from 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Idcard entity) {
        // Resets every parameter to NULL first. This way an optional field that is null now cannot
        // carry over the value bound for a previous entity when the statement is reused.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite assign the next rowid to the
        // INTEGER PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters 2 to 10 feed NOT NULL columns and are bound without a check, so the entity
        // must hold a value for each; getName supplies IDCARD_NAME.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getPersonName());
        stmt.bindString(4, entity.getPersonSex());
        stmt.bindString(5, entity.getPersonEthnicity());
        stmt.bindString(6, entity.getPersonBirth());
        stmt.bindString(7, entity.getPersonAddress());
        stmt.bindString(8, entity.getPersonNumber());
        stmt.bindString(9, entity.getIssuingAuthority());
        stmt.bindString(10, entity.getLimitsTime());
 
        // Optional columns 11 to 14 are bound only when set; otherwise they keep the NULL left by
        // clearBindings.
        String issuingDate = entity.getIssuingDate();
        if (issuingDate != null) {
            stmt.bindString(11, issuingDate);
        }
 
        String expiryDate = entity.getExpiryDate();
        if (expiryDate != null) {
            stmt.bindString(12, expiryDate);
        }
 
        String thumbnailHeadFace = entity.getThumbnailHeadFace();
        if (thumbnailHeadFace != null) {
            stmt.bindString(13, thumbnailHeadFace);
        }
 
        String thumbnailNationalFace = entity.getThumbnailNationalFace();
        if (thumbnailNationalFace != null) {
            stmt.bindString(14, thumbnailNationalFace);
        }
        // ORIGINAL_HEAD_FACE and ORIGINAL_NATIONAL_FACE are NOT NULL, unlike the thumbnail columns
        // next to them.
        stmt.bindString(15, entity.getOriginalHeadFace());
        stmt.bindString(16, entity.getOriginalNationalFace());
 
        String thumbnailHeader = entity.getThumbnailHeader();
        if (thumbnailHeader != null) {
            stmt.bindString(17, thumbnailHeader);
        }
        stmt.bindString(18, entity.getOriginalHeader());
        stmt.bindLong(19, entity.getOrderIdcard());
        stmt.bindString(20, entity.getCreateTime());
        // isVerified fills IS_CHECK_SUCCESS with 1 for true and 0 for false, and readEntity turns
        // any non-zero value back into true.
        stmt.bindLong(21, entity.isVerified() ? 1L: 0L);
        // getGroupId supplies the PARENT_ID column, which is the column findByParentId filters on.
        stmt.bindLong(22, entity.getGroupId());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(23, thumbnailPath);
        }
 
        String idVerificationContent = entity.getIdVerificationContent();
        if (idVerificationContent != null) {
            stmt.bindString(24, idVerificationContent);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement; a change to the overload above has to be
     * repeated here with the same parameter numbers.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Idcard entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getPersonName());
        stmt.bindString(4, entity.getPersonSex());
        stmt.bindString(5, entity.getPersonEthnicity());
        stmt.bindString(6, entity.getPersonBirth());
        stmt.bindString(7, entity.getPersonAddress());
        stmt.bindString(8, entity.getPersonNumber());
        stmt.bindString(9, entity.getIssuingAuthority());
        stmt.bindString(10, entity.getLimitsTime());
 
        String issuingDate = entity.getIssuingDate();
        if (issuingDate != null) {
            stmt.bindString(11, issuingDate);
        }
 
        String expiryDate = entity.getExpiryDate();
        if (expiryDate != null) {
            stmt.bindString(12, expiryDate);
        }
 
        String thumbnailHeadFace = entity.getThumbnailHeadFace();
        if (thumbnailHeadFace != null) {
            stmt.bindString(13, thumbnailHeadFace);
        }
 
        String thumbnailNationalFace = entity.getThumbnailNationalFace();
        if (thumbnailNationalFace != null) {
            stmt.bindString(14, thumbnailNationalFace);
        }
        stmt.bindString(15, entity.getOriginalHeadFace());
        stmt.bindString(16, entity.getOriginalNationalFace());
 
        String thumbnailHeader = entity.getThumbnailHeader();
        if (thumbnailHeader != null) {
            stmt.bindString(17, thumbnailHeader);
        }
        stmt.bindString(18, entity.getOriginalHeader());
        stmt.bindLong(19, entity.getOrderIdcard());
        stmt.bindString(20, entity.getCreateTime());
        stmt.bindLong(21, entity.isVerified() ? 1L: 0L);
        stmt.bindLong(22, entity.getGroupId());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(23, thumbnailPath);
        }
 
        String idVerificationContent = entity.getIdVerificationContent();
        if (idVerificationContent != null) {
            stmt.bindString(24, idVerificationContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of the entity's columns, where a NULL _id gives
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Idcard readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-columns constructor, whose argument order must equal
        // the column order. Nullable columns go through isNull so that they come back as null.
        // With offset 0, IS_CHECK_SUCCESS is read from column 20; if the entity's columns start at
        // offset 5 in a joined row, it is read from column 25.
        Idcard entity = new Idcard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // idcardName
            cursor.getString(offset + 2), // personName
            cursor.getString(offset + 3), // personSex
            cursor.getString(offset + 4), // personEthnicity
            cursor.getString(offset + 5), // personBirth
            cursor.getString(offset + 6), // personAddress
            cursor.getString(offset + 7), // personNumber
            cursor.getString(offset + 8), // IssuingAuthority
            cursor.getString(offset + 9), // limitsTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // IssuingDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ExpiryDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thumbbailHeadFace
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbbailNationalFace
            cursor.getString(offset + 14), // originalHeadFace
            cursor.getString(offset + 15), // originalNationalFace
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // thumbbailHeader
            cursor.getString(offset + 17), // originalHeader
            cursor.getLong(offset + 18), // orderIdcard
            cursor.getString(offset + 19), // createTime
            cursor.getShort(offset + 20) != 0, // IsCheckSuccess
            Long.valueOf(cursor.getLong(offset + 21)), // parentID
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // thumbbailPath
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // idVerification_Content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Idcard entity, int offset) {
        // Overwrites an existing object in place instead of allocating one, using the same column
        // offsets as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setPersonName(cursor.getString(offset + 2));
        entity.setPersonSex(cursor.getString(offset + 3));
        entity.setPersonEthnicity(cursor.getString(offset + 4));
        entity.setPersonBirth(cursor.getString(offset + 5));
        entity.setPersonAddress(cursor.getString(offset + 6));
        entity.setPersonNumber(cursor.getString(offset + 7));
        entity.setIssuingAuthority(cursor.getString(offset + 8));
        entity.setLimitsTime(cursor.getString(offset + 9));
        entity.setIssuingDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExpiryDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThumbnailHeadFace(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThumbnailNationalFace(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOriginalHeadFace(cursor.getString(offset + 14));
        entity.setOriginalNationalFace(cursor.getString(offset + 15));
        entity.setThumbnailHeader(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOriginalHeader(cursor.getString(offset + 17));
        entity.setOrderIdcard(cursor.getLong(offset + 18));
        entity.setCreateTime(cursor.getString(offset + 19));
        entity.setVerified(cursor.getShort(offset + 20) != 0);
        // PARENT_ID flows back into the entity through setGroupId.
        entity.setGroupId(cursor.getLong(offset + 21));
        entity.setThumbnailPath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIdVerificationContent(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Idcard entity, long rowId) {
        // rowId is the value SQLite assigned to the new row. Because _id is declared INTEGER
        // PRIMARY KEY, it is the same as the row's _id, so writing it back gives the entity its
        // key. If the highest _id so far is 41, a new row typically gets 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Idcard entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Idcard entity) {
        // A null id means the entity has no row yet. Unlike getKey, this dereferences the entity
        // directly, so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that entities may be changed after creation, which updateKeyAfterInsert and the
        // in-place readEntity both do.
        return true;
    }
    
    /** Returns the cards whose parent ID equals the given one. */
    public List<Idcard> findByParentId(Long parentId) {
        // Holds the DAO's monitor only while the shared query is created, so two threads calling
        // at once build it just once.
        synchronized (this) {
            if (parentQuery == null) {
                QueryBuilder<Idcard> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real value is set on
                // each call below.
                queryBuilder.where(Properties.ParentId.eq(null));
                parentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting its parameter
        // does not disturb another thread running the same query.
        Query<Idcard> query = parentQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // For findByParentId(7L) the query runs with PARENT_ID = 7 and returns every matching
        // card, or an empty list when none match.
        return query.list();
    }

}
