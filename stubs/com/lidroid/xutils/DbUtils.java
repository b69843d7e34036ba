// Stand-in for xUtils 2's DbUtils: keeps plain classes in SQLite, one table per class, a column per field.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DbUtils {

    private static final HashMap<String, DbUtils> sDbs = new HashMap<>();

    private final SQLiteDatabase mDb;
    private final HashSet<Class<?>> mTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.mDb = db;
    }

    /**
     * One instance per database file
     */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils db = sDbs.get(path);
        if (db == null || !db.mDb.isOpen()) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            sDbs.put(path, db);
        }
        return db;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            mDb.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * This save writes the new row id into an integer id that was 0 or null; xUtils' save leaves
     * the id untouched, and its saveBindingId is the method that writes it back.
     */
    public synchronized void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        String table = createTableIfNotExist(type);
        Field id = idField(type);
        ContentValues values = values(entity, null);
        Object idValue = id != null ? get(id, entity) : null;
        boolean autoId = id != null && isInteger(id.getType()) && (idValue == null || ((Number) idValue).longValue() == 0);
        if (autoId) {
            values.remove("id");
        }
        try {
            long rowId = mDb.insertOrThrow(table, null, values);
            if (autoId) {
                set(id, entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the given columns (all when none given) of the row with the entity's id
     */
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        String table = createTableIfNotExist(type);
        Field id = idField(type);
        if (id == null) {
            throw new DbException("no id field in " + type.getName());
        }
        ContentValues values = values(entity, updateColumnNames);
        values.remove("id");
        try {
            mDb.update(table, values, "id = ?", new String[]{String.valueOf(get(id, entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized long count(Selector selector) throws DbException {
        String table = createTableIfNotExist(selector.getEntityType());
        Cursor cursor = query("SELECT COUNT(*) FROM \"" + table + "\"", selector);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = find(selector, " LIMIT 1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) find(selector, "");
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        String table = createTableIfNotExist(entityType);
        try {
            mDb.delete(table, null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private List<Object> find(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = createTableIfNotExist(type);
        Cursor cursor = query("SELECT * FROM \"" + table + "\"", selector, limit);
        List<Object> list = new ArrayList<>();
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(field, entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private Cursor query(String sql, Selector selector, String... tail) throws DbException {
        if (selector.getWhere() != null) {
            sql += " WHERE " + selector.getWhere();
        }
        for (String t : tail) {
            sql += t;
        }
        try {
            return mDb.rawQuery(sql, selector.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Table name from @Table, else the class name; created on first use
     */
    private String createTableIfNotExist(Class<?> type) throws DbException {
        Table annotation = type.getAnnotation(Table.class);
        String table = annotation != null ? annotation.name() : type.getName().replace('.', '_').replace('$', '_');
        if (!mTables.contains(type)) {
            Field id = idField(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
            sql.append(id == null || isInteger(id.getType()) ? "id INTEGER PRIMARY KEY AUTOINCREMENT" : "id TEXT PRIMARY KEY");
            for (Field field : columns(type)) {
                if (!"id".equals(field.getName())) {
                    sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
                }
            }
            execNonQuery(sql.append(")").toString());
            mTables.add(type);
        }
        return table;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if ("id".equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Non-static fields of plain types, of the class and its superclasses
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic() && columnType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isInteger(Class<?> c) {
        return c == int.class || c == Integer.class || c == long.class || c == Long.class;
    }

    /**
     * Fields of other types, such as java.util.Date or byte[], get no column and are never stored
     * in this stub, whereas xUtils stores them through its column converters.
     */
    private static String columnType(Class<?> c) {
        if (c == String.class) return "TEXT";
        if (isInteger(c) || c == boolean.class || c == Boolean.class) return "INTEGER";
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) return "REAL";
        return null;
    }

    private static ContentValues values(Object entity, String[] names) throws DbException {
        ContentValues values = new ContentValues();
        HashSet<String> only = new HashSet<>();
        if (names != null) {
            for (String name : names) only.add(name);
        }
        for (Field field : columns(entity.getClass())) {
            if (!only.isEmpty() && !only.contains(field.getName())) continue;
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> c) {
        if (c == String.class) return cursor.getString(index);
        if (c == int.class || c == Integer.class) return cursor.getInt(index);
        if (c == long.class || c == Long.class) return cursor.getLong(index);
        if (c == boolean.class || c == Boolean.class) return cursor.getInt(index) != 0;
        if (c == float.class || c == Float.class) return cursor.getFloat(index);
        return cursor.getDouble(index);
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) throws DbException {
        try {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                value = ((Number) value).intValue();
            }
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
