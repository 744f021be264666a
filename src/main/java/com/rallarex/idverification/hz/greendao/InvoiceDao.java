/*
 * Maps Invoice objects to rows of the INVOICE table and back for greenDAO, in the same pattern as
 * the Idcard DAO. Four things describe one layout and must change together: the Properties
 * ordinals, the column order in createTable, the statement parameters (ordinal plus one) in both
 * bindValues overloads, and the cursor columns (offset plus ordinal) in the readEntity methods.
 * SQLite assigns the _id key on insert, and updateKeyAfterInsert copies it into the entity.
 */
package com.rallarex.idverification.hz.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallarex.idverification.hz.greendao.entity.Invoice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "INVOICE".
*/
public class InvoiceDao extends AbstractDao<Invoice, Long> {

    public static final String TABLENAME = "INVOICE";

    /**
     * Properties of entity Invoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 follow the column order; for example, IsSelected (12) is bound at
         * parameter 13 and read from column offset + 12. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "invoiceID", true, "_id");
        public final static Property InvoiceType = new Property(1, String.class, "invoiceType", false, "INVOICE_TYPE");
        public final static Property InvoiceTitle = new Property(2, String.class, "invoiceTitle", false, "INVOICE_TITLE");
        public final static Property InvoiceTaxNum = new Property(3, String.class, "invoiceTaxNum", false, "INVOICE_TAX_NUM");
        public final static Property LinkMan = new Property(4, String.class, "linkMan", false, "LINK_MAN");
        public final static Property PhoneNum = new Property(5, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property DeliveryAddress = new Property(6, String.class, "deliveryAddress", false, "DELIVERY_ADDRESS");
        public final static Property Address = new Property(7, String.class, "Address", false, "ADDRESS");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property BankNo = new Property(9, String.class, "bankNo", false, "BANK_NO");
        public final static Property OpeningLineName = new Property(10, String.class, "OpeningLineName", false, "OPENING_LINE_NAME");
        /**
         * Stored as a NOT NULL INTEGER; createTable declares no foreign key constraint for it.
         */
        public final static Property AccountId = new Property(11, Long.class, "accountID", false, "ACCOUNT_ID");
        public final static Property IsSelected = new Property(12, boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property Province = new Property(13, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(14, String.class, "city", false, "CITY");
    }


    public InvoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists selects CREATE TABLE IF NOT EXISTS, which skips creation when INVOICE
        // already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INVOICE_TYPE through DELIVERY_ADDRESS, ACCOUNT_ID and IS_SELECTED are NOT NULL. ADDRESS,
        // PHONE, BANK_NO, OPENING_LINE_NAME, PROVINCE and CITY may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"INVOICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INVOICE_TYPE\" TEXT NOT NULL ," + // 1: invoiceType
                "\"INVOICE_TITLE\" TEXT NOT NULL ," + // 2: invoiceTitle
                "\"INVOICE_TAX_NUM\" TEXT NOT NULL ," + // 3: invoiceTaxNum
                "\"LINK_MAN\" TEXT NOT NULL ," + // 4: linkMan
                "\"PHONE_NUM\" TEXT NOT NULL ," + // 5: phoneNum
                "\"DELIVERY_ADDRESS\" TEXT NOT NULL ," + // 6: deliveryAddress
                "\"ADDRESS\" TEXT," + // 7: Address
                "\"PHONE\" TEXT," + // 8: phone
                "\"BANK_NO\" TEXT," + // 9: bankNo
                "\"OPENING_LINE_NAME\" TEXT," + // 10: OpeningLineName
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 11: accountID
                "\"IS_SELECTED\" INTEGER NOT NULL ," + // 12: isSelected
                "\"PROVINCE\" TEXT," + // 13: province
                "\"CITY\" TEXT);"); // 14: city
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INVOICE\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into an insert or update statement whose parameters are numbered from 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Invoice entity) {
        // Every parameter returns to NULL here. Optional fields left unset on this entity are
        // therefore stored as NULL rather than as a previous entity's values.
        stmt.clearBindings();
 
        // Leaving parameter 1 NULL when there is no id lets SQLite pick the new _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters 2 to 7 go to NOT NULL columns and are bound without a check, so the entity
        // must supply each of these strings.
        stmt.bindString(2, entity.getInvoiceType());
        stmt.bindString(3, entity.getInvoiceTitle());
        stmt.bindString(4, entity.getInvoiceTaxNum());
        stmt.bindString(5, entity.getLinkMan());
        stmt.bindString(6, entity.getPhoneNum());
        stmt.bindString(7, entity.getDeliveryAddress());
 
        // Optional text at parameters 8 to 11 is bound only when present.
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String bankNo = entity.getBankNo();
        if (bankNo != null) {
            stmt.bindString(10, bankNo);
        }
 
        String openingLineName = entity.getOpeningLineName();
        if (openingLineName != null) {
            stmt.bindString(11, openingLineName);
        }
        // getAccountId fills ACCOUNT_ID, and on the next line isSelected becomes 1 or 0.
        stmt.bindLong(12, entity.getAccountId());
        stmt.bindLong(13, entity.isSelected() ? 1L: 0L);
 
        // PROVINCE and CITY, at parameters 14 and 15, are optional as well.
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(14, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }
    }

    /**
     * Mirror of the overload above for the platform SQLiteStatement; both must keep identical
     * parameter numbers.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Invoice entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getInvoiceType());
        stmt.bindString(3, entity.getInvoiceTitle());
        stmt.bindString(4, entity.getInvoiceTaxNum());
        stmt.bindString(5, entity.getLinkMan());
        stmt.bindString(6, entity.getPhoneNum());
        stmt.bindString(7, entity.getDeliveryAddress());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String bankNo = entity.getBankNo();
        if (bankNo != null) {
            stmt.bindString(10, bankNo);
        }
 
        String openingLineName = entity.getOpeningLineName();
        if (openingLineName != null) {
            stmt.bindString(11, openingLineName);
        }
        stmt.bindLong(12, entity.getAccountId());
        stmt.bindLong(13, entity.isSelected() ? 1L: 0L);
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(14, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id at the start of the entity's columns; a NULL value gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Invoice readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Nullable columns go through isNull so that
        // they come back as null, while IS_SELECTED turns any non-zero value into true. At offset
        // 3, CITY is read from column 17.
        Invoice entity = new Invoice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // invoiceType
            cursor.getString(offset + 2), // invoiceTitle
            cursor.getString(offset + 3), // invoiceTaxNum
            cursor.getString(offset + 4), // linkMan
            cursor.getString(offset + 5), // phoneNum
            cursor.getString(offset + 6), // deliveryAddress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bankNo
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // OpeningLineName
            cursor.getLong(offset + 11), // accountID
            cursor.getShort(offset + 12) != 0, // isSelected
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // province
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // city
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Invoice entity, int offset) {
        // Overwrites an existing object's fields from the row, using the same offsets as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInvoiceType(cursor.getString(offset + 1));
        entity.setInvoiceTitle(cursor.getString(offset + 2));
        entity.setInvoiceTaxNum(cursor.getString(offset + 3));
        entity.setLinkMan(cursor.getString(offset + 4));
        entity.setPhoneNum(cursor.getString(offset + 5));
        entity.setDeliveryAddress(cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBankNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOpeningLineName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAccountId(cursor.getLong(offset + 11));
        entity.setSelected(cursor.getShort(offset + 12) != 0);
        entity.setProvince(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Invoice entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, it equals SQLite's rowid, so the rowId from the insert
        // becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Invoice entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Invoice entity) {
        // True once the entity has an id, for example after updateKeyAfterInsert; the entity
        // itself must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Entities have setters for every column, which the in-place readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }
    
}
