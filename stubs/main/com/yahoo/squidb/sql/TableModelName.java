// Stand-in for squidb (com.yahoo.squidb, not served by any registry): pairs a model class with its table name.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class TableModelName {

    public final Class<? extends TableModel> modelClass;
    public final String tableName;

    public TableModelName(Class<? extends TableModel> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
