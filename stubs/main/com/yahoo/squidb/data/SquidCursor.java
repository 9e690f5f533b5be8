// Stand-in for squidb (com.yahoo.squidb, not served by any registry): an Android cursor over a query's rows
// that reads values by property.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

import java.util.List;

public class SquidCursor<T extends AbstractModel> extends CursorWrapper {

    private final List<Property<?>> fields;

    public SquidCursor(Cursor cursor, List<Property<?>> fields) {
        super(cursor);
        this.fields = fields;
    }

    /**
     * The properties the query selected.
     */
    public List<Property<?>> getFields() {
        return fields;
    }

    @SuppressWarnings("unchecked")
    public <P> P get(Property<P> property) {
        int index = getColumnIndexOrThrow(property.getName());
        if (isNull(index))
            return null;
        Object value;
        if (property instanceof Property.LongProperty)
            value = getLong(index);
        else if (property instanceof Property.IntegerProperty)
            value = getInt(index);
        else if (property instanceof Property.DoubleProperty)
            value = getDouble(index);
        else
            value = getString(index);
        return (P) value;
    }
}
