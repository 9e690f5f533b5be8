// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a model's table, its columns and its
// CREATE TABLE statement.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class Table extends SqlTable<TableModel> {

    // The model fills this array after the table is built, so it is kept by reference.
    private final Property<?>[] properties;
    private final String tableConstraint;
    private Property.LongProperty rowIdProperty;

    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name, String tableConstraint) {
        super(modelClass, name);
        this.properties = properties;
        this.tableConstraint = tableConstraint;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    /**
     * The table's properties, row id first.
     */
    public Property<?>[] getProperties() {
        return properties;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < properties.length; i++) {
            if (i > 0)
                sql.append(", ");
            if (properties[i] == rowIdProperty)
                sql.append(rowIdProperty.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            else
                sql.append(properties[i].getColumnDefinition());
        }
        if (tableConstraint != null && !tableConstraint.isEmpty())
            sql.append(", ").append(tableConstraint);
        return sql.append(")").toString();
    }
}
