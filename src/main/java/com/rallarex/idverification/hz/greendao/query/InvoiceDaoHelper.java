/*
 * Static helpers that write and read invoice rows through the InvoiceDao of the session from
 * RecycleApplication.getDaoSession(), keeping no state between calls. Single inserts and list
 * updates use the DAO's transactional variants, while single updates and deletes by key go
 * straight to the DAO.
 */
package com.rallarex.idverification.hz.greendao.query;

import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.greendao.InvoiceDao;
import com.rallarex.idverification.hz.greendao.entity.Invoice;

import java.util.List;

public class InvoiceDaoHelper {

    /**********************************************************************增*/
    public static void insertInvoice(Invoice invoice) {
        RecycleApplication.getDaoSession().getInvoiceDao().insertInTx(invoice);
    }


    /**********************************************************************删*/
    public static void deleteInvoice(long id){
        // The id is taken as the primary key; a key that matches no row deletes nothing.
        RecycleApplication.getDaoSession().getInvoiceDao().deleteByKey(id);
    }

    /**********************************************************************改*/
    public static void updateInvoices(List<Invoice> invoices) {
        // Writes every invoice in the list within one transaction instead of one per row.
        RecycleApplication.getDaoSession().getInvoiceDao().updateInTx(invoices);
    }

    public static void updateInvoice(Invoice invoice) {
        // Updates the row matched by this invoice's key.
        RecycleApplication.getDaoSession().getInvoiceDao().update(invoice);
    }



    /**********************************************************************查*/
    public static List<Invoice> queryInvoices(int index, String params) {
        // Index 3 lists an account's invoice titles; index 4 only the one selected as its default.
        if (index==3)//根据 账户
            return RecycleApplication.getDaoSession().getInvoiceDao().queryBuilder().where(InvoiceDao.Properties.AccountId.eq(params)).list();
        else if (index==4)//根据 账户且为默认
            return RecycleApplication.getDaoSession().getInvoiceDao().queryBuilder().where(InvoiceDao.Properties.AccountId.eq(params),InvoiceDao.Properties.IsSelected.eq(true)).list();
        // Any other index returns null, so callers must check before iterating.
        return null;
    }

}
