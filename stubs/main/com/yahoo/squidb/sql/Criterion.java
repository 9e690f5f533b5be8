// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a WHERE condition with its bound values.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

public class Criterion {

    private final String sql;
    private final List<Object> args;

    Criterion(String sql, List<?> args) {
        this.sql = sql;
        this.args = new ArrayList<>(args);
    }

    /**
     * This AND the other.
     */
    public Criterion and(Criterion other) {
        List<Object> all = new ArrayList<>(args);
        all.addAll(other.args);
        return new Criterion("(" + sql + ") AND (" + other.sql + ")", all);
    }

    /**
     * The SQL with "?" for each value; the values are appended to argsOut in order.
     */
    public String toSql(List<Object> argsOut) {
        argsOut.addAll(args);
        return sql;
    }
}
