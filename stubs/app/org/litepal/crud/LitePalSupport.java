/*
 * Part of the small working replacement for the LitePal ORM (see org.litepal.LitePal): the base
 * class of the models, saving one row of its model's table.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Inserts this object as a new row and gives it the row's id.
     *
     * @return whether the row was inserted
     */
    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
            // This always inserts. LitePal updates an object that is already saved; here a second
            // save adds a second row.
            long id = LitePal.getDatabase().insert(LitePal.tableName(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            Field idField = LitePal.idField(getClass());
            if (idField.getType() == int.class) {
                idField.setInt(this, (int) id);
            } else {
                idField.setLong(this, id);
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + ": " + e.getMessage(), e);
        }
    }
}
