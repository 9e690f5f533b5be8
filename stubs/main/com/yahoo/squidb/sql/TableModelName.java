// Stand-in for squidb (com.yahoo.squidb, not served by any registry): the table name of a model's columns.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class TableModelName {

    public final String tableName;

    /**
     * {@code modelClass}: the model class, which nothing asks for, so it is not kept.
     */
    public TableModelName(Class<? extends TableModel> modelClass, String tableName) {
        this.tableName = tableName;
    }
}
