// Stand-in for squidb (com.yahoo.squidb, not served by any registry): an ORDER BY term.
package com.yahoo.squidb.sql;

public class Order {

    final String expression;

    Order(String expression) {
        this.expression = expression;
    }
}
