// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: a small ORM over android.database.sqlite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity's table is named by its @Table; its field "id" (int or long) is the auto-increment
 * key and every other non-static, non-transient int, long or String field is a column of the same
 * name. The table is created the first time the entity is used.
 */
public class DbUtils {
    private static final Map<Class<?>, String> COLUMN_TYPES = new HashMap<Class<?>, String>();

    static {
        COLUMN_TYPES.put(int.class, "INTEGER");
        COLUMN_TYPES.put(Integer.class, "INTEGER");
        COLUMN_TYPES.put(long.class, "INTEGER");
        COLUMN_TYPES.put(Long.class, "INTEGER");
        COLUMN_TYPES.put(String.class, "TEXT");
    }

    private final SQLiteDatabase database;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database. When an existing database has another version, the
     * listener upgrades it; then the new version is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // When the version changes and no listener is given, the old tables are kept here,
            // unlike xUtils, which drops every table of the old database before storing the new
            // version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void save(Object entity) throws DbException {
        try {
            // In this stub, save writes the generated row id back into the entity's id field (see
            // insert). In xUtils, save leaves the entity's id untouched; only saveBindingId sets
            // it.
            insert(entity);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                insert(entity);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    /**
     * An entity whose id is still 0 is inserted; one with an id updates its row.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            TableInfo table = table(entity.getClass());
            long id = ((Number) get(table.id, entity)).longValue();
            if (id == 0) {
                insert(entity);
            } else {
                log("UPDATE " + table.name + " id=" + id);
                database.update(table.name, values(table, entity), "id = ?", new String[]{String.valueOf(id)});
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        delete(table.name, "id = ?", new Object[]{get(table.id, entity)});
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        delete(table(entityType).name, whereBuilder.toString(), whereBuilder.getBindArgs());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(table(entityType).name, null, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, -1);
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> list = findDbModelAll(sqlInfo);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> list = new ArrayList<DbModel>();
        Cursor cursor = query(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void execNonQuery(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void insert(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        log("INSERT INTO " + table.name);
        long rowId = database.insertOrThrow(table.name, null, values(table, entity));
        try {
            table.id.set(entity, table.id.getType() == long.class || table.id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void delete(String tableName, String where, Object[] args) throws DbException {
        log("DELETE FROM " + tableName + (where == null ? "" : " WHERE " + where));
        String[] strArgs = args == null ? null : new SqlInfo(where, args).getBindArgsAsStrArray();
        try {
            database.delete(tableName, where, strArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> find(Selector selector, int limit) throws DbException {
        TableInfo table = table(selector.getEntityType());
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(selector.toSqlInfo(table.name, limit));
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) selector.getEntityType().getDeclaredConstructor().newInstance();
                read(table.id, cursor, entity);
                for (Field field : table.columns) {
                    read(field, cursor, entity);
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

    private Cursor query(SqlInfo sqlInfo) throws DbException {
        log(sqlInfo.getSql());
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * The entity's table, created when this DbUtils first meets the entity.
     */
    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = tables.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : table.columns) {
                sql.append(", ").append(field.getName()).append(' ').append(COLUMN_TYPES.get(field.getType()));
            }
            sql.append(')');
            execNonQuery(sql.toString());
            tables.put(entityType, table);
        }
        return table;
    }

    private static ContentValues values(TableInfo table, Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else if (value instanceof Long) {
                values.put(field.getName(), (Long) value);
            } else {
                values.put(field.getName(), (String) value);
            }
        }
        return values;
    }

    private static void read(Field field, Cursor cursor, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String sql) {
        if (debug) {
            LogUtils.d(sql);
        }
    }

    private static class TableInfo {
        final String name;
        Field id;
        final List<Field> columns = new ArrayList<Field>();

        TableInfo(Class<?> entityType) {
            Table table = entityType.getAnnotation(Table.class);
            name = table != null ? table.name() : entityType.getName().replace('.', '_');
            for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // In this stub, only int, long and String fields (and their boxed types)
                    // become columns. Any other field type is skipped without error and is never
                    // stored or read. xUtils also maps types such as boolean, double and Date
                    // through its column converters.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !COLUMN_TYPES.containsKey(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getName().equals("id")) {
                        id = field;
                    } else {
                        columns.add(field);
                    }
                }
            }
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
