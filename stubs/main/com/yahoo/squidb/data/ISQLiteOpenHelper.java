// Stand-in for squidb (com.yahoo.squidb, not served by any registry): opens (creating or upgrading) the
// database file.
package com.yahoo.squidb.data;

public interface ISQLiteOpenHelper {

    ISQLiteDatabase openForWriting();
}
