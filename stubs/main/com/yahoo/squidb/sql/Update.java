// Stand-in for squidb (com.yahoo.squidb, not served by any registry): an UPDATE statement with bound values.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

public class Update {

    private final Table table;
    private final List<Property<?>> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Criterion where;

    private Update(Table table) {
        this.table = table;
    }

    public static Update table(Table table) {
        return new Update(table);
    }

    public Update set(Property<?> property, Object value) {
        columns.add(property);
        values.add(value);
        return this;
    }

    /**
     * Sets each property to the value at the same position.
     */
    public Update set(List<? extends Property<?>> properties, List<?> values) {
        for (int i = 0; i < properties.size(); i++)
            set(properties.get(i), values.get(i));
        return this;
    }

    public Update where(Criterion criterion) {
        where = where == null ? criterion : where.and(criterion);
        return this;
    }

    public String toSql(List<Object> argsOut) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.getName()).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(columns.get(i).getName()).append(" = ?");
            argsOut.add(values.get(i));
        }
        if (where != null)
            sql.append(" WHERE ").append(where.toSql(argsOut));
        return sql.toString();
    }
}
