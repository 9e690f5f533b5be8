// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a model stored as a table row, known by
// its row id (0 while not stored).
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

public abstract class TableModel extends AbstractModel {

    public static final long NO_ID = 0;

    public abstract Property.LongProperty getRowIdProperty();

    public long getRowId() {
        Long id = get(getRowIdProperty());
        return id == null ? NO_ID : id;
    }

    public long getId() {
        return getRowId();
    }

    /**
     * NO_ID removes the row id, so the model is stored as a new row next time.
     */
    public TableModel setRowId(long rowId) {
        if (rowId == NO_ID) {
            String key = getRowIdProperty().getName();
            if (setValues != null)
                setValues.remove(key);
            if (values != null)
                values.remove(key);
        } else
            set(getRowIdProperty(), rowId);
        return this;
    }

    public boolean isSaved() {
        return getRowId() != NO_ID;
    }
}
