/*
 * Stand-in for xUtils' DbUtils (the xUtils library is not served in the form this app calls): a small
 * ORM over android.database.sqlite. An entity's table is its class name with '.' turned into '_', its
 * columns are its fields, and a field named "id" is the integer primary key, filled in on save.
 * Values always go to SQLite as bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    /**
     * Only a field named exactly id is the key here, while xUtils also takes a field named _id or
     * one marked with its Id annotation.
     */
    private static final String ID = "id";

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the database; one of an older version is handed to the upgrade listener. */
    public static DbUtils create(DaoConfig config) {
        File file = config.context.getDatabasePath(config.dbName);
        file.getParentFile().mkdirs();
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            // With no upgrade listener, an older database keeps its tables here, whereas xUtils
            // drops all its tables in that case before setting the new version.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(entityType)) {
            if (!ID.equals(f.getName())) {
                sql.append(", \"").append(f.getName()).append("\" ").append(columnType(f.getType()));
            }
        }
        execNonQuery(sql.append(")").toString());
    }

    public void save(Object entity) throws DbException {
        write(entity, false);
    }

    /** Inserts an entity without an id; replaces the row of one that has an id. */
    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    public void delete(Object entity) throws DbException {
        deleteById(entity.getClass(), getId(entity));
    }

    public void deleteById(Class<?> entityType, Object id) throws DbException {
        delete(entityType, WhereBuilder.b(ID, "=", id));
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        if (tableExists(entityType)) {
            execNonQuery(new SqlInfo("DELETE FROM \"" + tableName(entityType) + "\" WHERE " + where.toSql(),
                    where.getValue()));
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows, or null when the entity's table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableExists(type)) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(type)).append('"');
        String[] args = null;
        if (selector.getWhere() != null) {
            sql.append(" WHERE ").append(selector.getWhere().toSql());
            args = new String[]{toArg(selector.getWhere().getValue())};
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (limit != null) {
            sql.append(limit);
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql.toString(), args)) {
            while (cursor.moveToNext()) {
                result.add((T) fromCursor(type, cursor));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    private void write(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                putValue(values, f.getName(), f.get(entity));
            }
            Object id = values.get(ID);
            if (!replace || id == null || ((Number) id).longValue() == 0) {
                values.remove(ID);
                long rowId = database.insertOrThrow(tableName(type), null, values);
                // This stub writes the new row id back on every insert, including plain save,
                // whereas xUtils' save leaves the field untouched and only saveBindingId or
                // saveOrUpdate fills it.
                Field idField = idField(type);
                if (idField != null) {
                    idField.set(entity, idField.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
                }
            } else {
                database.replaceOrThrow(tableName(type), null, values);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private boolean tableExists(Class<?> entityType) {
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(entityType)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    /** The instance fields of the class and its superclasses, superclass first. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Columns are chosen by the Java transient modifier alone, whereas xUtils skips
                // fields marked with its Transient annotation and reads its Table, Column and Id
                // annotations, which this stub ignores.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (ID.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static Object getId(Object entity) throws DbException {
        try {
            return idField(entity.getClass()).get(entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String columnType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL" : "TEXT";
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(key, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            // Any other type, such as a Date, is stored as its toString text here, whereas xUtils
            // stores a Date as its milliseconds.
            values.put(key, v.toString());
        }
    }

    private static String toArg(Object v) {
        return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
    }

    /** A new entity filled from the cursor's row; a NULL column leaves the field as constructed. */
    private static Object fromCursor(Class<?> type, Cursor cursor) throws ReflectiveOperationException {
        Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entity = ctor.newInstance();
        for (Field f : columns(type)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            // Fields of types other than these and String stay as constructed, whereas xUtils
            // converts types such as Date and byte arrays back from the column.
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, cursor.getInt(i) != 0);
            } else if (t == short.class || t == Short.class) {
                f.set(entity, cursor.getShort(i));
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) cursor.getInt(i));
            } else if (t == float.class || t == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else if (t == double.class || t == Double.class) {
                f.set(entity, cursor.getDouble(i));
            } else if (t == String.class) {
                f.set(entity, cursor.getString(i));
            }
        }
        return entity;
    }
}
