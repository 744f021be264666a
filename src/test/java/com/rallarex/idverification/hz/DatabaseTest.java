package com.rallarex.idverification.hz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallarex.idverification.hz.greendao.AccountDao;
import com.rallarex.idverification.hz.greendao.DaoMaster;
import com.rallarex.idverification.hz.greendao.GroupDao;
import com.rallarex.idverification.hz.greendao.IdcardDao;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.upgrade.UpgradeOpenHelper;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The start opens the database with its five tables; the account helpers find the logged-in account. */
    @Test
    public void startOpensTheDatabaseAndFindsTheCurrentAccount() throws Exception {
        AppStart.settle();
        List<String> tables = new ArrayList<>();
        Cursor cursor = RecycleApplication.getDaoSession().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.containsAll(List.of("ACCOUNT", "FOLDER", "GROUP", "IDCARD", "INVOICE")));

        AccountDaoHelper.insertAccount(new Account(null, "13800000000", "abc1234", null, null, null, 1, null, 0, 0, 0, null, null, 7L));
        AccountDaoHelper.insertAccount(new Account(null, "13900000000", "xyz9876", null, null, null, 2, null, 30, 5, 0, null, null, 8L));
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "account", "13900000000");

        List<Account> current = AccountDaoHelper.queryAccounts(1, new String[]{});
        assertEquals(1, current.size());
        assertEquals("xyz9876", current.get(0).getCode());
        assertEquals(30, current.get(0).getStatus());
        assertEquals(2, AccountDaoHelper.loadAll2().size());
        assertEquals(1, AccountDaoHelper.queryAccounts(3, new String[]{"13800000000", "abc1234"}).size());
        assertEquals(0, AccountDaoHelper.queryAccounts(3, new String[]{"13800000000", "wrong"}).size());
    }

    /** An upgrade from an older schema keeps the rows of the tables it migrates. */
    @Test
    public void upgradeKeepsRows() {
        UpgradeOpenHelper helper = new UpgradeOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        StandardDatabase database = new StandardDatabase(db);
        DaoMaster.dropAllTables(database, true);
        db.execSQL("CREATE TABLE \"ACCOUNT\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
        db.execSQL("INSERT INTO \"ACCOUNT\" (\"NAME\") VALUES ('13800000000')");
        helper.onUpgrade(database, 1, 2);

        Account account = new DaoMaster(db).newSession().getAccountDao().loadAll().get(0);
        assertEquals("13800000000", account.getName());
        assertEquals(0, account.getCount());
        new DaoMaster(db).newSession().getGroupDao().count();
        new DaoMaster(db).newSession().getIdcardDao().count();
    }
}
