// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a typed column (or a selected function)
// that builds criteria with bound values.
package com.yahoo.squidb.sql;

import java.util.Collections;

public abstract class Property<T> {

    public final TableModelName tableModelName;
    protected final String name;
    // SQL of a selected function; null for a plain column.
    protected final String function;
    // SQL type of the column (INTEGER, TEXT, REAL).
    private final String columnType;

    protected Property(TableModelName tableModelName, String name, String function, String columnType) {
        this.tableModelName = tableModelName;
        this.name = name;
        this.function = function;
        this.columnType = columnType;
    }

    public String getName() {
        return name;
    }

    /**
     * How the property appears in a select list.
     */
    public String getSelectSql() {
        return function == null ? name : function + " AS " + name;
    }

    String getExpression() {
        return function == null ? name : function;
    }

    public String getColumnDefinition() {
        return name + " " + columnType;
    }

    /**
     * Equals the given value; a null value means IS NULL.
     */
    public Criterion eq(Object value) {
        if (value == null)
            return isNull();
        return new Criterion(getExpression() + " = ?", Collections.singletonList(value));
    }

    /**
     * IS NULL.
     */
    public Criterion isNull() {
        return new Criterion(getExpression() + " IS NULL", Collections.emptyList());
    }

    /**
     * IS NOT NULL.
     */
    public Criterion isNotNull() {
        return new Criterion(getExpression() + " IS NOT NULL", Collections.emptyList());
    }

    @Override
    public String toString() {
        return getExpression();
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null, "INTEGER");
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null, "INTEGER");
        }

        private IntegerProperty(String name, String function) {
            super(null, name, function, "INTEGER");
        }

        public static IntegerProperty fromFunction(Function<Integer> function, String selectAs) {
            return new IntegerProperty(selectAs, function.expression);
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null, "TEXT");
        }
    }

    public static class DoubleProperty extends Property<Double> {
        public DoubleProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null, "REAL");
        }
    }
}
