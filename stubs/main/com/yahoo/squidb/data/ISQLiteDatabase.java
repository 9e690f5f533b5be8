// Stand-in for squidb (com.yahoo.squidb, not served by any registry): the open SQLite database that SQL runs on,
// values bound as parameters.
package com.yahoo.squidb.data;

import android.database.Cursor;

public interface ISQLiteDatabase {

    void execSQL(String sql);

    Cursor rawQuery(String sql, Object[] args);

    /**
     * Returns the new row id, or -1.
     */
    long executeInsert(String sql, Object[] args);

    /**
     * Returns the number of rows changed.
     */
    int executeUpdateDelete(String sql, Object[] args);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
