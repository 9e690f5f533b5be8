// Stand-in for squidb (com.yahoo.squidb, not served by any registry): an SQL function to select.
package com.yahoo.squidb.sql;

public class Function<T> {

    final String expression;

    private Function(String expression) {
        this.expression = expression;
    }

    /**
     * COUNT(*).
     */
    public static Function<Integer> count() {
        return new Function<>("COUNT(*)");
    }
}
