// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a model's column values, kept in
// Android's ContentValues.
package com.yahoo.squidb.data;

import android.content.ContentValues;

import java.util.Set;

public class ValuesStorage {

    private final ContentValues values;

    public ValuesStorage() {
        this(new ContentValues());
    }

    public ValuesStorage(ContentValues values) {
        this.values = values;
    }

    public ContentValues getContentValues() {
        return values;
    }

    /**
     * The value of a Long, Integer, String or Double property (the property types there are), or null.
     */
    public void put(String key, Object value) {
        // Booleans, Floats, Shorts, Bytes and byte arrays end in IllegalArgumentException here,
        // though ContentValues and squidb's storage accept them.
        if (value == null)
            values.putNull(key);
        else if (value instanceof Long)
            values.put(key, (Long) value);
        else if (value instanceof Integer)
            values.put(key, (Integer) value);
        else if (value instanceof String)
            values.put(key, (String) value);
        else if (value instanceof Double)
            values.put(key, (Double) value);
        else
            throw new IllegalArgumentException("Unsupported value type " + value.getClass() + " for " + key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void putAll(ValuesStorage other) {
        values.putAll(other.values);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public ValuesStorage copy() {
        return new ValuesStorage(new ContentValues(values));
    }
}
