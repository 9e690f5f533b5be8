// Stand-in for squidb (com.yahoo.squidb, not served by any registry): the type of an ORDER BY term. The app names
// it but makes none (it passes empty lists), so it has no members.
package com.yahoo.squidb.sql;

public class Order {
}
