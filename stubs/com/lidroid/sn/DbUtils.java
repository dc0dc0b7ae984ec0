/*
 * Stand-in for the lidroid xUtils ORM's DbUtils, which no registry serves. It maps the annotated
 * classes of com.dortano.storage onto Android's SQLiteDatabase: one table a class, one column a
 * field, named by @Table and @Column; the @Id field is the column "id" unless @Column names it, and
 * an int @Id is an autoincrement key. Values are bound as parameters.
 */
package com.lidroid.sn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.sn.db.annotation.Column;
import com.lidroid.sn.db.annotation.Id;
import com.lidroid.sn.db.annotation.NotNull;
import com.lidroid.sn.db.annotation.Table;
import com.lidroid.sn.db.sqlite.Selector;
import com.lidroid.sn.db.sqlite.WhereBuilder;
import com.lidroid.sn.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (");
        List<Field> fields = fields(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> type = field.getType();
            sql.append(i == 0 ? "" : ", ").append('"').append(columnName(field)).append("\" ")
                    .append(type == String.class ? "TEXT" : type == float.class || type == double.class
                            ? "REAL" : "INTEGER");
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (field.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        execute(sql.append(')').toString());
    }

    public void save(Object entity) throws DbException {
        insert(entity, "INSERT INTO ");
    }

    /** Replaces the row with the same key, or inserts one. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE INTO ");
    }

    /** Writes the named columns of the entity into the row with its key. */
    public void update(Object entity, String... columns) throws DbException {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE \"").append(tableName(entity.getClass())).append("\" SET ");
        for (String column : columns) {
            sql.append(args.isEmpty() ? "\"" : ", \"").append(column).append("\" = ?");
            args.add(value(entity, field(entity.getClass(), column)));
        }
        Field id = idField(entity.getClass());
        sql.append(" WHERE \"").append(columnName(id)).append("\" = ?");
        args.add(value(entity, id));
        execute(sql.toString(), args.toArray());
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        execute("DELETE FROM \"" + tableName(entityType) + "\" WHERE " + whereBuilder.getClause(),
                (Object[]) whereBuilder.getArgs());
    }

    public long count(Class<?> entityType) throws DbException {
        try (Cursor cursor = query("SELECT COUNT(*) FROM \"" + tableName(entityType) + "\"")) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row with the lowest key. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> list = findAll(Selector.from(entityType),
                " ORDER BY \"" + columnName(idField(entityType)) + "\" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return findAll(selector, "");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> findAll(Selector selector, String tail) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        WhereBuilder where = selector.getWhereBuilder();
        String sql = "SELECT * FROM \"" + tableName(entityType) + "\""
                + (where == null ? "" : " WHERE " + where.getClause()) + tail;
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query(sql, where == null ? null : where.getArgs())) {
            while (cursor.moveToNext()) {
                list.add(read(cursor, entityType));
            }
        }
        return list;
    }

    private void insert(Object entity, String verb) throws DbException {
        List<Object> args = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (Field field : fields(entity.getClass())) {
            Object value = value(entity, field);
            // An autoincrement key not yet given is left to SQLite.
            if (isAutoIncrement(field) && Integer.valueOf(0).equals(value)) {
                continue;
            }
            columns.append(args.isEmpty() ? "\"" : ", \"").append(columnName(field)).append('"');
            args.add(value);
        }
        String marks = "?" + ", ?".repeat(args.size() - 1);
        execute(verb + "\"" + tableName(entity.getClass()) + "\" (" + columns + ") VALUES (" + marks + ")",
                args.toArray());
    }

    private void execute(String sql, Object... args) throws DbException {
        log(sql);
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                database.execSQL(sql, args);
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, String... args) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    private static <T> T read(Cursor cursor, Class<T> entityType) throws DbException {
        try {
            java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : fields(entityType)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == Date.class) {
                    field.set(entity, new Date(cursor.getLong(index)));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) == 1);
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else {
                    field.set(entity, cursor.getInt(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object value(Object entity, Field field) throws DbException {
        try {
            return WhereBuilder.toColumnValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table == null ? entityType.getSimpleName() : table.name();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            return column.column();
        }
        return field.isAnnotationPresent(Id.class) ? "id" : field.getName();
    }

    private static boolean isAutoIncrement(Field field) {
        return field.isAnnotationPresent(Id.class)
                && (field.getType() == int.class || field.getType() == Integer.class);
    }

    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) throws DbException {
        return field(entityType, null);
    }

    /** The field of the named column, or the @Id field when the name is null. */
    private static Field field(Class<?> entityType, String column) throws DbException {
        for (Field field : fields(entityType)) {
            if (column == null ? field.isAnnotationPresent(Id.class) : columnName(field).equals(column)) {
                return field;
            }
        }
        throw new DbException(new IllegalArgumentException("no column " + column + " in " + entityType));
    }
}
