// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a SELECT built step by step (the
// builder methods change this query and return it).
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {

    private final List<Property<?>> fields;
    private SqlTable<?> table;
    private Criterion where;
    private final List<Property<?>> groupBy = new ArrayList<>();

    private Query(Property<?>... fields) {
        this.fields = new ArrayList<>(Arrays.asList(fields));
    }

    public static Query select(Property<?>... fields) {
        return new Query(fields);
    }

    public Query from(SqlTable<?> table) {
        this.table = table;
        return this;
    }

    /**
     * A second call adds its condition with AND.
     */
    public Query where(Criterion criterion) {
        where = where == null ? criterion : where.and(criterion);
        return this;
    }

    /**
     * The app makes no Order (see Order), so there is no ORDER BY term to add.
     */
    public Query orderBy(Order... orders) {
        return this;
    }

    /**
     * GROUP BY.
     */
    public Query groupBy(Property<?>... fields) {
        groupBy.addAll(Arrays.asList(fields));
        return this;
    }

    public SqlTable<?> getTable() {
        return table;
    }

    /**
     * The selected properties; with none given, every property of the table.
     */
    public List<Property<?>> getFields() {
        if (fields.isEmpty() && table instanceof Table)
            return Arrays.asList(((Table) table).getProperties());
        return fields;
    }

    public String toSql(List<Object> argsOut) {
        StringBuilder sql = new StringBuilder("SELECT ");
        List<Property<?>> selected = getFields();
        if (selected.isEmpty())
            sql.append("*");
        for (int i = 0; i < selected.size(); i++)
            sql.append(i > 0 ? ", " : "").append(selected.get(i).getSelectSql());
        if (table != null)
            sql.append(" FROM ").append(table.getName());
        if (where != null)
            sql.append(" WHERE ").append(where.toSql(argsOut));
        for (int i = 0; i < groupBy.size(); i++)
            sql.append(i > 0 ? ", " : " GROUP BY ").append(groupBy.get(i).getExpression());
        return sql.toString();
    }
}
