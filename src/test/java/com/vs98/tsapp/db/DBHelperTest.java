/*
 * Tests the DbUtils that DBHelper hands out, against a real SQLite file in a fresh Robolectric
 * application for each test. The cases cover devices and push messages (save, find, update, delete
 * by id and by bound SQL), message order, and pictures and videos looked up by date. They also
 * cover migrating a version-6 file to version 7, a backup and restore done as plain file copies, a
 * bad statement surfacing as DbException, and the CfgCmd string encoding. setUp clears DBHelper's
 * cached instance, so getInstance opens this test's file instead of a closed or earlier one.
 */
package com.vs98.tsapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.utils.FileUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.bean.CfgCmd;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Written out in full because TestSupport lives in the parent package.
        com.vs98.tsapp.TestSupport.freshDatabase();
    }

    private static DevItem device(String id, String name) {
        DevItem item = new DevItem();
        item.setDevID(id);
        item.setDevName(name);
        item.setUser("admin");
        item.setPass("123456");
        // A current time, so saved rows carry a positive time.
        item.setTime(System.currentTimeMillis());
        return item;
    }

    private static custom_content message(String uid, int time) {
        custom_content msg = new custom_content();
        msg.setUid(uid);
        msg.setEvent_time(time);
        return msg;
    }

    @Test
    public void deviceIsSavedFoundUpdatedAndDeleted() throws Exception {
        // The application context the helper relies on must be MyAppLication.
        assertTrue(MyAppLication.getAppContext() instanceof MyAppLication);
        DbUtils db = DBHelper.getInstance(context);
        DevItem item = device("CAM-0001", "Door");
        db.save(item);
        // save fills in the autoincrement id on the passed object.
        assertTrue(item.getId() > 0);
        db.save(device("CAM-0002", "Yard"));

        DevItem found = db.findFirst(Selector.from(DevItem.class).where("devID", "=", "CAM-0001"));
        assertEquals("Door", found.getDevName());
        found.setDevName("Front door");
        // found carries its id, so saveOrUpdate updates that row; the count stays at 2.
        db.saveOrUpdate(found);
        assertEquals(2, db.findAll(DevItem.class).size());
        // The table name is the class's full name with dots turned into underscores. device()
        // never sets isAllow, yet the row holds 1.
        Cursor c = db.getDatabase().rawQuery("SELECT devName, isAllow FROM com_vs98_tsapp_db_DevItem WHERE id = ?",
                new String[]{String.valueOf(item.getId())});
        assertTrue(c.moveToFirst());
        assertEquals("Front door", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();

        // DevListAdapter's delete: the row by id, then the device's messages through bound SQL.
        db.save(message("CAM-0001", 100));
        db.save(message("CAM-0002", 200));
        db.deleteById(DevItem.class, found.getId());
        // The uid is bound as a parameter, not pasted into the SQL, and only CAM-0001's message is
        // removed; CAM-0002's remains.
        db.execNonQuery(new SqlInfo("DELETE FROM com_vs98_tsapp_bean_custom_content WHERE id IN(" +
                "SELECT id FROM com_vs98_tsapp_bean_custom_content where uid = ?)", "CAM-0001"));
        assertNull(db.findFirst(Selector.from(DevItem.class).where("devID", "=", "CAM-0001")));
        List<custom_content> left = db.findAll(custom_content.class);
        assertEquals(1, left.size());
        assertEquals("CAM-0002", left.get(0).getUid());
    }

    @Test
    public void messagesComeBackNewestFirstAndDeleteByTime() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        db.save(message("A", 300));
        db.save(message("A", 100));
        db.save(message("B", 200));
        // Passing true orders by event_time descending, so the messages saved as 300, 100, 200
        // come back as 300, 200, 100.
        List<custom_content> list = db.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        assertEquals(300, list.get(0).getEvent_time());
        assertEquals(200, list.get(1).getEvent_time());
        assertEquals(100, list.get(2).getEvent_time());

        // Removes only the message at 200, leaving 2 rows.
        db.delete(custom_content.class, WhereBuilder.b("event_time", "=", 200));
        assertEquals(2, db.findAll(custom_content.class).size());
        db.execNonQuery("DELETE FROM com_vs98_tsapp_bean_custom_content");
        assertTrue(db.findAll(custom_content.class).isEmpty());
    }

    @Test
    public void picturesAndVideosAreFoundByDate() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        // Pcture's table is made by the first capture; until then a query finds no table.
        assertNull(db.findAll(Selector.from(Pcture.class).where("date", "=", 20000)));
        // Date 20000 is saved twice and 20001 once, so the 20000 lookup finds 2 pictures.
        for (int date : new int[]{20000, 20001, 20000}) {
            Pcture p = new Pcture();
            p.FilePath = "/pic" + date;
            p.date = date;
            db.save(p);
            VideoModel v = new VideoModel();
            v.VideoPath = "/video" + date;
            v.date = date;
            db.save(v);
        }
        // Descending by id puts the later capture first.
        List<Pcture> pictures = db.findAll(Selector.from(Pcture.class).where("date", "=", 20000).orderBy("id", true));
        assertEquals(2, pictures.size());
        assertTrue(pictures.get(0).id > pictures.get(1).id);
        // type is never set here, yet the saved picture reads back -1.
        assertEquals(-1, pictures.get(0).type);
        List<VideoModel> videos = db.findAll(Selector.from(VideoModel.class).where("date", "=", 20001));
        assertEquals(1, videos.size());
        assertEquals("/video20001", videos.get(0).VideoPath);

        // Deleting by entity removes just that row; one 20000 picture remains.
        db.delete(pictures.get(0));
        assertEquals(1, db.findAll(Selector.from(Pcture.class).where("date", "=", 20000)).size());
    }

    @Test
    public void olderDatabaseIsMigrated() throws Exception {
        // Builds a version-6 file by hand, whose device table lacks the isAllow and time columns.
        File file = context.getDatabasePath("xUtils.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_DevItem (id INTEGER PRIMARY KEY AUTOINCREMENT, devID TEXT, "
                + "devName TEXT, user TEXT, pass TEXT)");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass) VALUES ('OLD-1', 'Old', 'admin', 'x')");
        old.setVersion(6);
        old.close();

        // Opening through DBHelper upgrades the file to version 7 and gives the old row a positive
        // time.
        DbUtils db = DBHelper.getInstance(context);
        assertEquals(7, db.getDatabase().getVersion());
        Cursor c = db.getDatabase().rawQuery("SELECT isAllow, time FROM com_vs98_tsapp_db_DevItem WHERE devID = 'OLD-1'", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getLong(1) > 0);
        c.close();
        // Columns that existed before the upgrade keep their values.
        DevItem migrated = db.findFirst(Selector.from(DevItem.class).where("devID", "=", "OLD-1"));
        assertEquals("Old", migrated.getDevName());
    }

    @Test
    public void databaseIsBackedUpAndRestored() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        db.save(device("CAM-0009", "Garage"));
        String dbPath = db.getDatabase().getPath();
        String backup = DBHelper.DBdir + DBHelper.BACKUPDBNAME;
        // Removes any earlier backup, so the copy below is tested on its own.
        FileUtils.deleteFile(backup);
        assertTrue(FileUtils.copyFile(dbPath, backup));

        // Closed before the file is deleted and replaced by the backup copy.
        db.getDatabase().close();
        assertTrue(new File(dbPath).delete());
        assertTrue(FileUtils.copyFile(backup, dbPath));
        SQLiteDatabase restored = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = restored.rawQuery("SELECT devName FROM com_vs98_tsapp_db_DevItem", null);
        assertTrue(c.moveToFirst());
        assertEquals("Garage", c.getString(0));
        c.close();
        restored.close();
        // Copying from a file that does not exist returns false, not an exception.
        assertFalse(FileUtils.copyFile(dbPath + ".missing", backup));
    }

    @Test
    public void badStatementIsADbException() {
        try {
            // The bad ALTER must raise DbException carrying the SQLite error as its cause.
            DBHelper.getInstance(context).execNonQuery("ALTER TABLE no_such_table ADD COLUMN x int");
            throw new AssertionError("no exception");
        } catch (DbException expected) {
            assertNotNull(expected.getCause());
        }
    }

    @Test
    public void cfgCmdSectionRoundTrips() {
        CfgCmd cmd = new CfgCmd();
        CfgCmd.StorageFormatBean format = new CfgCmd.StorageFormatBean();
        CfgCmd.StorageFormatBean.ItemBean item = new CfgCmd.StorageFormatBean.ItemBean();
        item.setName("sd0");
        format.setItem(item);
        format.setResult(1);
        cmd.setStorageFormat(format);

        String encoded = CfgCmd.Obj2Str(cmd);
        // The encoded text contains no brace, so it is not plain JSON.
        assertFalse(encoded.contains("{"));
        CfgCmd decoded = CfgCmd.Str2Obj(encoded, CfgCmd.class);
        assertEquals("sd0", decoded.getStorageFormat().getItem().getName());
        assertEquals(1, decoded.getStorageFormat().getResult());
        // Sections never set decode as null, and text that fails to decode gives null, not an
        // exception.
        assertNull(decoded.getAlarm());
        assertNull(CfgCmd.Str2Obj("not base64 json", CfgCmd.class));
    }
}
