// The app's own local database: keeps beans in SQLite ("app.db"), one table per bean class named
// after the class, with a column for each public non-static non-transient field and the field
// "id" as primary key. A table is created on first use.
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String ID = "id";

    /** Classes whose table is known to be ready in this database. */
    private final Set<Class<?>> readyTables = new HashSet<Class<?>>();

    public DatabaseHelper(Context context) {
        // The schema version is 1 and onUpgrade is empty, so tables come only from ensureTable,
        // and a table that already exists is kept as it is.
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made per bean class on first use
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored row with the bean's id, as a new instance of the bean's class, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T find(T bean) {
        // The bean serves only as the key. Its public id field is read and passed as a string
        // argument, and a class with no public id throws IllegalArgumentException.
        Class<?> type = bean.getClass();
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, type);
        Cursor c = db.query(quote(type.getSimpleName()), null, quote(ID) + " = ?",
                new String[] {String.valueOf(get(field(type, ID), bean))}, null, null, null);
        try {
            // The row comes back as a new instance of the bean's class; id is the primary key, so
            // there is at most one row.
            return c.moveToFirst() ? (T) readRow(c, type) : null;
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
        // One transaction covers the whole list, so if any step throws, endTransaction without
        // success rolls every row back.
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                write(db, bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts or replaces the bean. */
    public synchronized void update(Object bean) {
        // No transaction here; the single row is written on its own.
        write(getWritableDatabase(), bean);
    }

    private void write(SQLiteDatabase db, Object bean) {
        Class<?> type = bean.getClass();
        ensureTable(db, type);
        ContentValues values = new ContentValues();
        // Values are mapped by runtime type: Boolean to 1 or 0, Float and Double to a double,
        // other Numbers to a long, and anything else to its string form. An Integer 5 is stored as
        // 5 and a Character 'a' as "a".
        for (Field f : columns(type)) {
            Object v = get(f, bean);
            String key = quote(f.getName());
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(key, ((Number) v).longValue());
            } else {
                values.put(key, String.valueOf(v));
            }
        }
        // CONFLICT_REPLACE makes this an upsert on the id primary key: a row with the same id is
        // replaced by the new one.
        db.insertWithOnConflict(quote(type.getSimpleName()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void ensureTable(SQLiteDatabase db, Class<?> type) {
        // add returns false once the class is recorded, so CREATE runs at most once per class for
        // this helper; IF NOT EXISTS covers tables made by an earlier run.
        if (readyTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(type.getSimpleName())).append(" (");
            for (Field f : columns(type)) {
                sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()))
                        .append(ID.equals(f.getName()) ? " PRIMARY KEY, " : ", ");
            }
            // Trims the ", " left by the last column. A class with fields id and name gives CREATE
            // TABLE IF NOT EXISTS "Bean" ("id" INTEGER PRIMARY KEY, "name" TEXT).
            db.execSQL(sql.substring(0, sql.length() - 2) + ")");
        }
    }

    private static Object readRow(Cursor c, Class<?> type) {
        try {
            // newInstance needs a no-argument constructor; any reflective failure is rethrown as
            // IllegalArgumentException naming the class.
            Object bean = type.newInstance();
            for (Field f : columns(type)) {
                int i = c.getColumnIndex(f.getName());
                Class<?> t = f.getType();
                // A missing or NULL column leaves the field as the constructor set it, and so does
                // a field of any type not listed below.
                if (i < 0 || c.isNull(i)) {
                    continue;
                } else if (t == int.class) {
                    f.setInt(bean, c.getInt(i));
                } else if (t == long.class) {
                    f.setLong(bean, c.getLong(i));
                } else if (t == boolean.class) {
                    f.setBoolean(bean, c.getInt(i) != 0);
                } else if (t == double.class || t == float.class) {
                    f.set(bean, t == double.class ? (Object) c.getDouble(i) : (Object) c.getFloat(i));
                } else if (t == String.class) {
                    f.set(bean, c.getString(i));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /** The public non-static non-transient fields of the class, the stored columns. */
    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        for (Field f : type.getFields()) {
            // getFields returns public fields only, inherited ones included; this drops the static
            // and transient ones.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                result.add(f);
            }
        }
        return result;
    }

    private static Field field(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(type.getName() + " has no " + name, e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        // Every type other than int, long, boolean, float and double, boxed types included, is
        // declared TEXT.
        return t == float.class || t == double.class ? "REAL" : "TEXT";
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(f.toString(), e);
        }
    }

    private static String quote(String identifier) {
        // Wraps the name in double quotes and doubles any inner quote, so class and field names
        // work as identifiers even when they match SQL keywords; a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
