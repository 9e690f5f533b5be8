// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a named table that queries select from.
package com.yahoo.squidb.sql;

public abstract class SqlTable<T> {

    protected final Class<? extends T> modelClass;
    protected final String name;

    protected SqlTable(Class<? extends T> modelClass, String name) {
        this.modelClass = modelClass;
        this.name = name;
    }

    public Class<? extends T> getModelClass() {
        return modelClass;
    }

    public String getName() {
        return name;
    }
}
