/*
 * Small working replacement for the LitePal ORM, which no registry here serves: only the members
 * that this app calls, over Android's SQLite. assets/litepal.xml names the database, its version
 * and the model classes; each model maps to a table named after its class, with an "id" key and a
 * column for each of its other instance fields.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        helper = null;
    }

    /**
     * A closed database is opened again on the next call.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = openHelper();
        }
        return helper.getWritableDatabase();
    }

    public static Query order(String orderBy) {
        return new Query(orderBy);
    }

    /**
     * @return the number of rows deleted
     */
    public static int delete(Class<?> modelClass, long id) {
        return getDatabase().delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static class Query {
        private final String orderBy;

        private Query(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> rows = new ArrayList<>();
            Cursor cursor = getDatabase().query(tableName(modelClass), null, null, null, null, null, orderBy);
            try {
                List<Field> fields = columns(modelClass);
                fields.add(idField(modelClass));
                while (cursor.moveToNext()) {
                    T row = modelClass.newInstance();
                    for (Field field : fields) {
                        readColumn(cursor, field, row);
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(modelClass.getName() + ": " + e.getMessage(), e);
            } finally {
                cursor.close();
            }
            return rows;
        }
    }

    // tableName, idField and columns are shared with LitePalSupport.save.

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static Field idField(Class<?> modelClass) throws NoSuchFieldException {
        Field field = modelClass.getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    /**
     * The instance fields of the model but its id.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && !field.getName().equals("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void readColumn(Cursor cursor, Field field, Object row) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == long.class) {
            field.setLong(row, cursor.getLong(index));
        } else if (type == int.class) {
            field.setInt(row, cursor.getInt(index));
        } else if (type == double.class) {
            field.setDouble(row, cursor.getDouble(index));
        } else if (type == boolean.class) {
            field.setBoolean(row, cursor.getInt(index) != 0);
        } else {
            field.set(row, cursor.getString(index));
        }
    }

    /**
     * Types other than long, int, double and boolean become text columns. LitePal also maps float,
     * short, Date and more, but readColumn here passes their text to field.set, which throws.
     */
    private static String columnType(Class<?> type) {
        if (type == long.class || type == int.class || type == boolean.class) {
            return "integer";
        }
        return type == double.class ? "real" : "text";
    }

    private static SQLiteOpenHelper openHelper() {
        String name = "litepal";
        int version = 1;
        final List<Class<?>> models = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname":
                        name = value;
                        break;
                    case "version":
                        version = Integer.parseInt(value);
                        break;
                    case "mapping":
                        models.add(Class.forName(parser.getAttributeValue(null, "class")));
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml: " + e.getMessage(), e);
        }
        return new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : models) {
                    StringBuilder sql = new StringBuilder("create table if not exists ")
                            .append(tableName(model)).append(" (id integer primary key autoincrement");
                    for (Field field : columns(model)) {
                        sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
                    }
                    db.execSQL(sql.append(')').toString());
                }
            }

            // Creates only the tables that are missing. Unlike LitePal, which alters existing
            // tables to match changed models, a field added to an existing model gets no column
            // here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }
}
