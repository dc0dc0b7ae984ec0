/*
 * Stand-in for the lidroid xUtils ORM's DbUtils, which no registry serves: annotated classes on
 * Android's SQLiteDatabase. The @Id field is the column "id" unless @Column names it.
 */
package com.lidroid.sn;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.sn.db.annotation.Column;
import com.lidroid.sn.db.annotation.Id;
import com.lidroid.sn.db.annotation.Table;
import com.lidroid.sn.db.sqlite.Selector;
import com.lidroid.sn.db.sqlite.WhereBuilder;
import com.lidroid.sn.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * Ignored here; in xUtils it turns on logging of the SQL it runs.
     */
    public void configDebug(boolean debug) {
    }

    /**
     * Ignored here; xUtils runs its writes inside transactions when this is on.
     */
    public void configAllowTransaction(boolean allowTransaction) {
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        List<String> columns = new ArrayList<>();
        for (Field field : fields(entityType)) {
            // A @NotNull field gets no NOT NULL constraint here, unlike xUtils, which adds one to
            // the column.
            String column = columnName(field) + (field.getType() == String.class ? " TEXT" : " INTEGER");
            if (field.isAnnotationPresent(Id.class)) {
                column += isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
            }
            columns.add(column);
        }
        execute("CREATE TABLE IF NOT EXISTS " + table(entityType) + " (" + String.join(", ", columns) + ")");
    }

    public void save(Object entity) throws DbException {
        insert(entity, "INSERT INTO ");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE INTO ");
    }

    /**
     * xUtils returns without writing when the table is missing; here the UPDATE fails with a
     * DbException.
     */
    public void update(Object entity, String... columns) throws DbException {
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (String column : columns) {
            sets.add(column + " = ?");
            args.add(value(entity, field(entity.getClass(), column)));
        }
        Field id = field(entity.getClass(), null);
        args.add(value(entity, id));
        execute("UPDATE " + table(entity.getClass()) + " SET " + String.join(", ", sets)
                + " WHERE " + columnName(id) + " = ?", args.toArray());
    }

    /**
     * xUtils returns when the table is missing; here the DELETE throws a DbException.
     */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        execute("DELETE FROM " + table(entityType) + " WHERE " + whereBuilder.getClause(),
                (Object[]) whereBuilder.getArgs());
    }

    /**
     * xUtils answers 0 for a missing table; this query throws a DbException instead.
     */
    public long count(Class<?> entityType) throws DbException {
        try (Cursor cursor = query("SELECT COUNT(*) FROM " + table(entityType))) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * xUtils answers null when the table is missing; this stub throws a DbException.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        return findFirst(selector, "");
    }

    /** The row with the lowest key. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        String order = " ORDER BY " + columnName(field(entityType, null));
        return findFirst(Selector.from(entityType), order);
    }

    /** Null while the table doesn't exist, as the callers' null checks expect. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        try (Cursor cursor = query("SELECT 1 FROM sqlite_master WHERE name = ?", table(selector.getEntityType()))) {
            return cursor.moveToFirst() ? findAll(selector, "") : null;
        }
    }

    private <T> T findFirst(Selector selector, String order) throws DbException {
        List<T> list = findAll(selector, order + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> findAll(Selector selector, String tail) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        WhereBuilder where = selector.getWhereBuilder();
        String sql = "SELECT * FROM " + table(entityType) + (where == null ? "" : " WHERE " + where.getClause());
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query(sql + tail, where == null ? new String[0] : where.getArgs())) {
            while (cursor.moveToNext()) {
                list.add(read(cursor, entityType));
            }
        }
        return list;
    }

    private void insert(Object entity, String verb) throws DbException {
        List<String> columns = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Field field : fields(entity.getClass())) {
            Object value = value(entity, field);
            // An autoincrement key not yet given is left to SQLite.
            if (!(isAutoIncrement(field) && Integer.valueOf(0).equals(value))) {
                columns.add(columnName(field));
                args.add(value);
            }
        }
        execute(verb + table(entity.getClass()) + " (" + String.join(", ", columns) + ") VALUES (?"
                + ", ?".repeat(args.size() - 1) + ")", args.toArray());
    }

    private void execute(String sql, Object... args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, String... args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static <T> T read(Cursor cursor, Class<T> entityType) throws DbException {
        try {
            T entity = entityType.getDeclaredConstructor().newInstance();
            for (Field field : fields(entityType)) {
                int index = cursor.getColumnIndex(columnName(field));
                Class<?> type = field.getType();
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                } else if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == Date.class) {
                    field.set(entity, new Date(cursor.getLong(index)));
                } else if (type == boolean.class) {
                    field.set(entity, cursor.getInt(index) == 1);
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

    private static String table(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        // Without @Table, xUtils names the table by the full class name with dots turned into
        // underscores; this stub uses the simple name.
        return table == null ? entityType.getSimpleName() : table.name();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            return column.column();
        }
        // An @Id field without @Column is the column "id" here; xUtils uses the field's name.
        return field.isAnnotationPresent(Id.class) ? "id" : field.getName();
    }

    private static boolean isAutoIncrement(Field field) {
        // Only an int key autoincrements here; xUtils also treats Integer, long and Long keys so.
        return field.isAnnotationPresent(Id.class) && field.getType() == int.class;
    }

    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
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
