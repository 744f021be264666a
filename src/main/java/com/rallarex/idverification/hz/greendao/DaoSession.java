/*
 * Builds one database session that owns a DAO for each of five entity types: Account, Folder,
 * Group, Idcard and Invoice. The constructor copies each shared DaoConfig, gives the copy an
 * identity scope of the requested type, creates the DAO on that copy with this session as owner,
 * and then registers the DAO under its entity class. Entities reach their DAO through the getters
 * here once they are attached, and clear() empties all five identity scopes at once.
 */
package com.rallarex.idverification.hz.greendao;

import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.entity.Invoice;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs from the map; clear() works on these, so it affects only
     * this session's identity scopes.
     */
    private final DaoConfig accountConfig;
    private final DaoConfig folderConfig;
    private final DaoConfig groupConfig;
    private final DaoConfig idcardConfig;
    private final DaoConfig invoiceConfig;

    private final AccountDao accountDao;
    private final FolderDao folderDao;
    private final GroupDao groupDao;
    private final IdcardDao idcardDao;
    private final InvoiceDao invoiceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        // daoConfigMap must hold an entry for each of the five DAO classes; a missing one makes
        // get return null and the clone call throw a NullPointerException.
        super(db);

        // Cloning before initIdentityScope keeps the scope setup on this session's own copy
        // instead of the map's shared instance.
        accountConfig = daoConfigMap.get(AccountDao.class).clone();
        accountConfig.initIdentityScope(type);

        folderConfig = daoConfigMap.get(FolderDao.class).clone();
        folderConfig.initIdentityScope(type);

        groupConfig = daoConfigMap.get(GroupDao.class).clone();
        groupConfig.initIdentityScope(type);

        idcardConfig = daoConfigMap.get(IdcardDao.class).clone();
        idcardConfig.initIdentityScope(type);

        invoiceConfig = daoConfigMap.get(InvoiceDao.class).clone();
        invoiceConfig.initIdentityScope(type);

        // The DAOs are created only after all five configs are ready, and they are registered last
        // so each registered DAO is already complete.
        accountDao = new AccountDao(accountConfig, this);
        folderDao = new FolderDao(folderConfig, this);
        groupDao = new GroupDao(groupConfig, this);
        idcardDao = new IdcardDao(idcardConfig, this);
        invoiceDao = new InvoiceDao(invoiceConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(Folder.class, folderDao);
        registerDao(Group.class, groupDao);
        registerDao(Idcard.class, idcardDao);
        registerDao(Invoice.class, invoiceDao);
    }
    
    /**
     * Empties the five identity scopes, so entities cached there are no longer handed back by
     * later loads in this session.
     */
    public void clear() {
        accountConfig.clearIdentityScope();
        folderConfig.clearIdentityScope();
        groupConfig.clearIdentityScope();
        idcardConfig.clearIdentityScope();
        invoiceConfig.clearIdentityScope();
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public IdcardDao getIdcardDao() {
        return idcardDao;
    }

    public InvoiceDao getInvoiceDao() {
        return invoiceDao;
    }

}
