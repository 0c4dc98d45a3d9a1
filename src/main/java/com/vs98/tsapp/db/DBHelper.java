/*
 * Opens one shared xUtils database handle for the app. On first request it builds the handle with
 * schema version 7 and makes sure the device, video, WLAN account and custom content tables exist.
 * When an older stored database is opened, the upgrade listener migrates it: the device table is
 * rebuilt with a fresh time column, and the picture and device tables gain new columns. The class
 * also holds path and file-name strings built from external storage and the app name.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

import java.io.File;

public class DBHelper {
    /**
     * volatile makes the fully built handle visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile DbUtils db;
    public static String DBdir = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "tsapp" + File.separator + "xutils" + File.separator;

    /**
     * The app name plus ".db", so an app named Cam gives Cam.db.
     */
    public static String BACKUPDBNAME = AppUtils.getAppName(MyAppLication.getAppContext())+".db";
    /**
     * "download" is appended directly to the app name with no separator, so an app named Cam gives
     * <storage>/Camdownload/.
     */
    public static String MEDI_PATH=  Environment.getExternalStorageDirectory().getPath() +
            File.separator + AppUtils.getAppName(MyAppLication.getAppContext()) + "download" + File.separator;

    /**
     * Uses double-checked locking: only the first call builds the handle, so the context passed on
     * later calls is ignored, and the unlocked null check keeps later calls from taking the lock.
     */
    public static DbUtils getInstance(Context context){
        if (db == null)
            synchronized (DBHelper.class) {
                if (db == null) {
                    DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
                    // Raising this number makes xUtils call onUpgrade with the stored version as
                    // oldVersion the next time the database is opened.
                    config.setDbVersion(7);
                    config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                            // Every step sits behind this one check, and each try block fails on
                            // its own, so an error such as a column that already exists is logged
                            // and the next block still runs.
                            if(oldVersion < 7){
                                try {
                                    //1.1删除旧表; 1.2重命名新表表为旧表名; 1.3创建空的新表; 1.4填入表数据
                                    dbUtils.execNonQuery("DROP TABLE IF EXISTS tbDevItem;");
                                    // Dropping any leftover tbDevItem first frees that name for
                                    // this rename.
                                    dbUtils.execNonQuery("ALTER table com_vs98_tsapp_db_DevItem RENAME TO tbDevItem;");
                                    dbUtils.createTableIfNotExist(DevItem.class);
                                    // The current time is concatenated into the SQL once, so every
                                    // copied row gets the same migration timestamp in its time
                                    // column.
                                    dbUtils.execNonQuery("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass, time) " +
                                            "select devID, devName, user, pass, "+System.currentTimeMillis()+" FROM tbDevItem");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    dbUtils.execNonQuery("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN date int DEFAULT 0;");
                                    // This runs only if the column was added above, because both
                                    // statements share one try block. With integer times in
                                    // milliseconds it yields whole days since the epoch: 172800000
                                    // / 1000 / 24 / 3600 = 2. SQLite matches table names
                                    // case-insensitively, so the lowercase name refers to the same
                                    // table.
                                    dbUtils.execNonQuery("UPDATE com_vs98_tsapp_db_pcture SET date = time / 1000 /24/ 3600;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    dbUtils.execNonQuery("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN type int DEFAULT -1;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    dbUtils.execNonQuery("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN isAllow int DEFAULT 1;");
                                    // Skipped when the isAllow column cannot be added, since both
                                    // statements share one try block.
                                    dbUtils.execNonQuery("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN checked boolean DEFAULT false;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                    // A failure in the block below still sets db, so callers still get the
                    // instance; transactions are enabled only if all four table creations succeed.
                    // db is set last, so no other thread gets it before its tables exist.
                    DbUtils created = DbUtils.create(config);
                    try {
                        created.createTableIfNotExist(DevItem.class);
                        created.createTableIfNotExist(VideoModel.class);
                        created.createTableIfNotExist(WlanAccountBean.class);
                        created.createTableIfNotExist(custom_content.class);
                        created.configAllowTransaction(true);
                    } catch (DbException e) {
                        // The user is told through a short toast, and the error is otherwise only
                        // logged.
                        ToastUtils.showShortToast(R.string.create_table_fail);
                        e.printStackTrace();
                    }
                    db = created;
                }
            }
        return db;
    }
}
