/*
 * Checks the greenDAO schema under Robolectric in two ways. One test checks that app start creates
 * the expected tables. The other two check that UpgradeOpenHelper.onUpgrade from version 1 to 2
 * keeps the rows of an older, narrower table. Each upgrade test builds the old table by hand on a
 * fresh writable database and calls onUpgrade directly. It then reads the rows back through a new
 * DaoMaster session over the same SQLiteDatabase.
 */
package com.rallarex.idverification.hz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallarex.idverification.hz.greendao.DaoMaster;
import com.rallarex.idverification.hz.greendao.GroupDao;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.upgrade.UpgradeOpenHelper;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The start opens the database with its five tables. */
    @Test
    public void startOpensTheDatabaseWithItsTables() throws Exception {
        // Start-up must finish first so that RecycleApplication's DaoSession exists before it is
        // queried.
        AppStart.settle();
        List<String> tables = new ArrayList<>();
        // sqlite_master has one row per schema object, and the type parameter keeps only tables,
        // not indexes or views.
        Cursor cursor = RecycleApplication.getDaoSession().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // containsAll is used rather than equality because Android also keeps its own tables, such
        // as android_metadata. The list's text is the failure message.
        assertTrue(tables.toString(), tables.containsAll(List.of("ACCOUNT", "FOLDER", "GROUP", "IDCARD", "INVOICE")));
    }

    /** An upgrade from an older schema keeps the rows of the tables it migrates. */
    @Test
    public void upgradeKeepsRows() {
        UpgradeOpenHelper helper = new UpgradeOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        StandardDatabase database = new StandardDatabase(db);
        // Dropping every generated table (ifExists true) leaves only the hand-made old table, so
        // onUpgrade sees a version-1 layout whatever getWritableDatabase created.
        DaoMaster.dropAllTables(database, true);
        db.execSQL("CREATE TABLE \"ACCOUNT\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
        db.execSQL("INSERT INTO \"ACCOUNT\" (\"NAME\") VALUES (?)", new Object[]{"13800000000"});
        helper.onUpgrade(database, 1, 2);

        Account account = new DaoMaster(db).newSession().getAccountDao().loadAll().get(0);
        assertEquals("13800000000", account.getName());
        // The old ACCOUNT had only _id and NAME, so a count of 0 shows that the row survived and
        // the added column was filled in.
        assertEquals(0, account.getCount());
    }

    /** A group kept by an upgrade from a schema without a start time loads with none and is saved again. */
    @Test
    public void upgradedGroupWithoutStartTimeIsSaved() {
        UpgradeOpenHelper helper = new UpgradeOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        StandardDatabase database = new StandardDatabase(db);
        DaoMaster.dropAllTables(database, true);
        // GROUP is quoted because it is an SQL keyword.
        db.execSQL("CREATE TABLE \"GROUP\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
        db.execSQL("INSERT INTO \"GROUP\" (\"NAME\") VALUES (?)", new Object[]{"G1"});
        helper.onUpgrade(database, 1, 2);

        GroupDao groups = new DaoMaster(db).newSession().getGroupDao();
        Group group = groups.loadAll().get(0);
        // The old table had no start-time column, so the kept row loads with null there. The
        // update then shows that such a row can still be written back.
        assertNull(group.getStartTime());
        group.setName("G2");
        groups.update(group);
        assertEquals("G2", groups.loadAll().get(0).getName());
    }
}
