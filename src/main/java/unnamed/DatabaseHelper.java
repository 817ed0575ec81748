// The app's own local database: keeps beans in SQLite ("app.db"), one table per bean class named
// after the class, with a column for each public non-static non-transient field and the field
// "id" as primary key. Tables are created (and missing columns added) on first use.
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 1;
    private static final String ID = "id";

    /** Classes whose table is known to be ready in this database. */
    private final Set<Class<?>> readyTables = new HashSet<Class<?>>();

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made per bean class on first use
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tables gain missing columns on first use
    }

    /** The stored row with the bean's id, as a new instance of the bean's class, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T find(T bean) {
        if (bean == null) {
            return null;
        }
        Class<?> type = bean.getClass();
        Field idField = idField(type);
        if (idField == null) {
            return null;
        }
        Object id = get(idField, bean);
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, type);
        Cursor c = db.query(quote(type.getSimpleName()), null, quote(ID) + " = ?",
                new String[] {String.valueOf(toColumnValue(id))}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return (T) readRow(c, type);
        } finally {
            c.close();
        }
    }

    /** Inserts or replaces each bean; a null or empty list does nothing. */
    public synchronized void saveAll(List<?> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                if (bean != null) {
                    write(db, bean);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts or replaces the bean. */
    public synchronized void update(Object bean) {
        if (bean == null) {
            return;
        }
        write(getWritableDatabase(), bean);
    }

    @Override
    public synchronized void close() {
        readyTables.clear();
        super.close();
    }

    private void write(SQLiteDatabase db, Object bean) {
        Class<?> type = bean.getClass();
        ensureTable(db, type);
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            put(values, quote(f.getName()), toColumnValue(get(f, bean)));
        }
        db.insertWithOnConflict(quote(type.getSimpleName()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Creates the class's table if missing and adds columns for fields it does not have yet. */
    private void ensureTable(SQLiteDatabase db, Class<?> type) {
        if (readyTables.contains(type)) {
            return;
        }
        String table = quote(type.getSimpleName());
        List<Field> fields = columns(type);
        if (fields.isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " has no public fields to store");
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (ID.equals(f.getName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex));
            }
        } finally {
            c.close();
        }
        for (Field f : fields) {
            if (!existing.contains(f.getName())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(f.getName()) + " "
                        + sqlType(f.getType()));
            }
        }
        readyTables.add(type);
    }

    private static Object readRow(Cursor c, Class<?> type) {
        Object bean;
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
        for (Field f : columns(type)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            Object value;
            if (t == int.class || t == Integer.class) value = c.getInt(i);
            else if (t == long.class || t == Long.class) value = c.getLong(i);
            else if (t == short.class || t == Short.class) value = c.getShort(i);
            else if (t == byte.class || t == Byte.class) value = (byte) c.getInt(i);
            else if (t == boolean.class || t == Boolean.class) value = c.getInt(i) != 0;
            else if (t == double.class || t == Double.class) value = c.getDouble(i);
            else if (t == float.class || t == Float.class) value = c.getFloat(i);
            else if (t == char.class || t == Character.class) {
                String s = c.getString(i);
                if (s.isEmpty()) continue;
                value = s.charAt(0);
            } else if (t == String.class || t == CharSequence.class || t == Object.class) {
                value = c.getString(i);
            } else if (t.isEnum()) {
                value = enumValue(t, c.getString(i));
                if (value == null) continue;
            } else {
                continue; // other objects are stored as text only and cannot be rebuilt
            }
            try {
                f.setAccessible(true);
                f.set(bean, value);
            } catch (Exception e) {
                throw new IllegalStateException("cannot set " + f, e);
            }
        }
        return bean;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> t, String name) {
        try {
            return Enum.valueOf((Class) t, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The public non-static non-transient fields of the class, the stored columns. */
    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Field f : type.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !names.add(f.getName())) {
                continue;
            }
            result.add(f);
        }
        return result;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (ID.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class || t == short.class
                || t == byte.class || t == Integer.class || t == Long.class || t == Boolean.class
                || t == Short.class || t == Byte.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** Numbers as Long/Double, booleans as 1/0, anything else as its text. */
    private static Object toColumnValue(Object v) {
        if (v == null) return null;
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        return String.valueOf(v);
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof Long) values.put(key, (Long) v);
        else if (v instanceof Double) values.put(key, (Double) v);
        else values.put(key, (String) v);
    }

    private static Object get(Field f, Object bean) {
        try {
            f.setAccessible(true);
            return f.get(bean);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
