package com.rallarex.idverification.hz.greendao.query;

import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.greendao.AccountDao;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import java.util.List;

/**
 * Static helpers over the AccountDao, which is fetched from RecycleApplication's shared session on
 * every call.
 */
public class AccountDaoHelper {

    /**********************************************************************增*/

    public static void insertAccount(Account account) {
        // Even a single insert runs in its own transaction.
        RecycleApplication.getDaoSession().getAccountDao().insertInTx(account);
    }

    /**********************************************************************改*/
    public static void updateAccount(Account account) {
        RecycleApplication.getDaoSession().getAccountDao().update(account);
    }

/**********************************************************************查*/

    public static List<Account> loadAllAccounts() {
        return RecycleApplication.getDaoSession().getAccountDao().loadAll();
    }

    //执行查询语句，返回的列表
    public static List<Account> queryAccounts(int index, String[] params) {
        // The index picks the column. Index 1 with an empty array means the account stored as
        // logged in; index 3 reads params[0] and params[1].
        if (index == 1)//根据 用户名查询
            return RecycleApplication.getDaoSession().getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(params.length > 0 ? params[0]
                    : PreferenceStore.getString(RecycleApplication.getInstance(), "account", ""))).list();
        else if (index == 2)//根据 ID
            return RecycleApplication.getDaoSession().getAccountDao().queryBuilder().where(AccountDao.Properties.AccountId.eq(params[0])).list();
        else if (index == 3)//根据 用户名和ID
            return RecycleApplication.getDaoSession().getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(params[0]), AccountDao.Properties.AccountId.eq(params[1])).list();
        // Any other index returns null, not an empty list.
        return null;
    }

}
