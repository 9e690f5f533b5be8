// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a model's values, those read from the
// database and those set since, with the model's defaults behind them.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

public abstract class AbstractModel implements Cloneable {

    // Values as last read from or saved to the database.
    protected ValuesStorage values = null;
    // Values set since then, not yet saved.
    protected ValuesStorage setValues = null;

    public abstract ValuesStorage getDefaultValues();

    public ValuesStorage newValuesStorage() {
        return new ValuesStorage();
    }

    /**
     * The set value, else the read value, else the default; null when none holds the property.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        String key = property.getName();
        if (setValues != null && setValues.containsKey(key))
            return (T) setValues.get(key);
        if (values != null && values.containsKey(key))
            return (T) values.get(key);
        ValuesStorage defaults = getDefaultValues();
        if (defaults != null && defaults.containsKey(key))
            return (T) defaults.get(key);
        // squidb's own get throws UnsupportedOperationException where this returns null.
        return null;
    }

    public <T> void set(Property<T> property, T value) {
        if (setValues == null)
            setValues = newValuesStorage();
        setValues.put(property.getName(), value);
    }

    /**
     * The values set since the last read or save (null when none).
     */
    public ValuesStorage getSetValues() {
        return setValues;
    }

    /**
     * True when the model holds a non-null value for the property (set or read).
     */
    public boolean containsNonNullValue(Property<?> property) {
        String key = property.getName();
        if (setValues != null && setValues.containsKey(key))
            return setValues.get(key) != null;
        return values != null && values.get(key) != null;
    }

    /**
     * Marks the model saved: the set values become its database values.
     */
    public void markSaved() {
        if (setValues == null)
            return;
        if (values == null)
            values = newValuesStorage();
        values.putAll(setValues);
        setValues = null;
    }

    /**
     * Replaces the model's values with the current row of the cursor (its selected properties).
     */
    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values = newValuesStorage();
        setValues = null;
        for (Property<?> property : cursor.getFields())
            values.put(property.getName(), cursor.get(property));
    }

    /**
     * Sets, as changed values, those of the given properties that the source storage holds.
     */
    public void setPropertiesFromValuesStorage(ValuesStorage source, Property<?>... properties) {
        if (source == null)
            return;
        if (setValues == null)
            setValues = newValuesStorage();
        for (Property<?> property : properties) {
            if (source.containsKey(property.getName()))
                setValues.put(property.getName(), source.get(property.getName()));
        }
    }

    /**
     * Merged values: defaults, then read values, then set values.
     */
    protected ValuesStorage getMergedValues() {
        ValuesStorage merged = newValuesStorage();
        if (getDefaultValues() != null)
            merged.putAll(getDefaultValues());
        if (values != null)
            merged.putAll(values);
        if (setValues != null)
            merged.putAll(setValues);
        return merged;
    }

    @Override
    public AbstractModel clone() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            copy.values = values == null ? null : values.copy();
            copy.setValues = setValues == null ? null : setValues.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
