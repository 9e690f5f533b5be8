/*
 * SquidDB database named data.db at schema version 5 holding the friend, phone-contact and
 * similarity tables, with non-unique indexes on eight columns. onUpgrade brings older files
 * forward by falling through the version cases and adding columns in order. queryList and queryOne
 * turn a query into model objects, the fast-save pair wraps writes in one caller-controlled
 * transaction, and upsert inserts or updates a row matched on chosen key columns.
 */
package com.michaelflisar.cosy.db;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.michaelflisar.lumberjack.L;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.SqlTable;
import com.yahoo.squidb.sql.Table;

import java.util.ArrayList;

public class Database extends SquidDatabase {

    // -------------------------------------
    // Static Stuff
    // -------------------------------------

    private static Index createIndex(Table table, Property property)
    {
        // Every index in this class is built through this overload, so all of them are non-unique.
        return createIndex(table, property, false);
    }

    private static Index createIndex(Table table, Property property, boolean unique)
    {
        // Names join table.getName(), property.getName() and "_index" with underscores, so a second index on
        // the same table and property gets the same name.
        return new Index(table.getName() + "_" + property.getName() + "_index", table, unique, property);
    }

    // -------------------------------------
    // Instance Stuff
    // -------------------------------------

    private Index friendExportedIdIndex = createIndex(DBFriend.table, DBFriend.facebookId);

    private Index phoneContactPhoneIdIndex = createIndex(DBPhoneContact.table, DBPhoneContact.phoneId);
    private Index phoneContactRawIdIndex = createIndex(DBPhoneContact.table, DBPhoneContact.rawId);
    private Index phoneContactFriendIndex = createIndex(DBPhoneContact.table, DBPhoneContact.fkLinkedFacebookContact);
    private Index phoneContactNameIndex = createIndex(DBPhoneContact.table, DBPhoneContact.name);

    private Index similContactIdIndex = createIndex(DBSimil.table, DBSimil.contactId);
    private Index similFriendIdIndex = createIndex(DBSimil.table, DBSimil.friendId);
    private Index similValueIndex = createIndex(DBSimil.table, DBSimil.simil);

    /**
     * Field initializers run in declaration order, so this array must stay below the index fields
     * it lists; placed above them it would hold nulls.
     */
    private Index[] allIndexes = {
            friendExportedIdIndex,
            phoneContactPhoneIdIndex,
            phoneContactRawIdIndex,
            phoneContactFriendIndex,
            phoneContactNameIndex,
            similContactIdIndex,
            similFriendIdIndex,
            similValueIndex
    };

    @Override
    protected ISQLiteOpenHelper createOpenHelper(String name, OpenHelperDelegate factory, int version)
    {
        // Uses the application instance from MainApp as the Android context for opening the file.
        return new AndroidOpenHelper(MainApp.getInstance(), name, factory, version);
    }

    public Database()
    {
    }

    @Override
    protected Table[] getTables()
    {
        return new Table[]{
                DBFriend.table,       // 0
                DBPhoneContact.table, // 1
                DBSimil.table         // 2
        };
    }

    @Override
    public boolean tryCreateIndex(Index index)
    {
        // Only delegates to SquidDatabase, exposed here as public.
        return super.tryCreateIndex(index);
    }

    @Override
    public Index[] getIndexes()
    {
        return allIndexes;
    }

    @Override
    protected int getVersion()
    {
        // Raising this number makes existing files go through onUpgrade, which needs a matching
        // case for the new step.
        return 5;
    }

    @Override
    protected boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        boolean success = true;
        L.logInfo("onUpgrade: %d => %d", oldVersion, newVersion);
        // Cases fall through, so an old file gets every later step: from version 1 data2, imageKey
        // and meProfileUri are added; from 2 or 3 imageKey is added, filled with an empty string,
        // then meProfileUri added; from 4 only meProfileUri. Any other old version matches no case
        // and changes nothing.
        switch (oldVersion)
        {
            // UPGRADE CODE:
            // 1 => 2: Füge neue Spalte DBFriend.data2 hinzu
            case 1:
                tryAddColumn(DBFriend.data2);

                // 2 => 3: Füge neue Spalte DBFriend.imageKey hinzu
            case 2:
            case 3:
                tryAddColumn(DBFriend.imageKey);
                // Sets imageKey to an empty string in every existing friend row, so upgraded rows
                // hold an empty string rather than null.
                tryExecSql("UPDATE " + DBFriend.table.getName() + " SET " + DBFriend.imageKey.getName() + "=''");

            // 4 => 5:
            case 4:
                tryAddColumn(DBPhoneContact.meProfileUri);
                break;
        }
        L.logInfo("onUpgrade: %d => %d: success=%b", oldVersion, newVersion, success);
        return true;
    }

    @Override
    public String getName() {
        return "data.db";
    }

    // --------------------
    // Helper Methods
    // --------------------

    public <T extends TableModel> ArrayList<T> queryList(SqlTable<TableModel> table, T modelPrototype, com.yahoo.squidb.sql.Criterion filter, com.yahoo.squidb.sql.Order... orderBy)
    {
        ArrayList<T> items = new ArrayList<T>();
        // Selects all columns; orderBy is applied when given and the filter only when non-null, so
        // a null filter returns every row, as loadFriends relies on. Rows are read with the
        // prototype's class.
        Query q = Query.select().from(table);
        if (orderBy != null)
            q.orderBy(orderBy);
        if (filter != null)
            q.where(filter);
        SquidCursor cursor = query(modelPrototype.getClass(), q);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            // The prototype only fixes the model class; each row fills a separate object taken
            // from its clone() result.
            T item = (T) modelPrototype.clone();
            item.readPropertiesFromCursor(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public <T extends TableModel> T queryOne(SqlTable<TableModel> table, T modelPrototype, com.yahoo.squidb.sql.Criterion filter)
    {
        T result;
        // Reads only the first matching row into modelPrototype itself and returns that same
        // object, so each call needs a fresh prototype; with no match it returns null and leaves
        // the prototype unchanged.
        Query q = Query.select().from(table).where(filter);
        SquidCursor cursor = query(modelPrototype.getClass(), q);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            modelPrototype.readPropertiesFromCursor(cursor);
            result = modelPrototype;
        } else
            result = null;
        cursor.close();
        return result;
    }

    // --------------------
    // Fast save: writes collected in one transaction until it is ended
    // --------------------

    private boolean fastSaveActive = false;

    public void beginFastSaveTransaction()
    {
        // Opens a transaction that stays open until endFastSaveTransaction, so writes made in
        // between are committed together; the flag only records that the pair is open.
        beginTransaction();
        fastSaveActive = true;
    }

    /**
     * Commits the writes made since beginFastSaveTransaction.
     */
    public void endFastSaveTransaction()
    {
        // Always marks the transaction successful before ending it, so there is no rollback path
        // here.
        setTransactionSuccessful();
        endTransaction();
        fastSaveActive = false;
    }

    public boolean isFastSaveActive()
    {
        return fastSaveActive;
    }

    /**
     * Hook for upsert's update path: it receives the item passed to upsert before its set values
     * are copied onto the stored row, so changes made to it are what gets saved. It is not called
     * on insert.
     */
    public interface IUpdateBeforeUpdate<T extends TableModel>
    {
        void beforeUpdate(T freshlyCreatedItem);
    }

    /**
     * Insert and Update name the path that succeeded; Error means createNew or saveExisting
     * returned false.
     */
    public enum Result {Insert, Update, Error}

    public <T extends TableModel> Result upsert(T item, IUpdateBeforeUpdate<T> listener, Property<?>... logicalKeyColumns)
    {
        // Every key column must hold a non-null value on the item, otherwise
        // IllegalArgumentException is thrown before any query runs.
        if (logicalKeyColumns == null || logicalKeyColumns.length == 0)
        {
            throw new IllegalArgumentException("No logical key specified");
        }

        // Alle logical key columns in item anwesend ?
        for (Property<?> col : logicalKeyColumns)
        {
            if (!item.containsNonNullValue(col))
            {
                throw new IllegalArgumentException("Item did not have a value to compare for logical key column " + col);
            }
        }

        // Alle als key vorgegebenen columns auf equality prüfen und parsen
        Criterion query = logicalKeyColumns[0].eq(item.get(logicalKeyColumns[0]));
        for (int i = 1; i < logicalKeyColumns.length; i++)
            query = query.and(logicalKeyColumns[i].eq(item.get(logicalKeyColumns[i])));

        // Prüfe ob gefundene Daten vorhanden und lade sie. Falls nicht, einfach neu einfügen!
        TableModel result;

        Table table = getTable(item.getClass());
        // The row found by fetchByCriterion, or null, decides between insert and update.
        result = fetchByCriterion(item.getClass(), query);

        // neuer Eintrag
        if (result == null)
        {
            if (createNew(item) == true)
            {
                return Result.Insert;
            } else
            {
                // saving failed
                return Result.Error;
            }
        } else // update, existierende Daten
        {
            if (listener != null)
                listener.beforeUpdate(item);
            // Copies only the values set on item, limited to the table's columns, so columns the
            // item never set keep their stored values.
            result.setPropertiesFromValuesStorage(item.getSetValues(), table.getProperties());

            if (saveExisting(result))
            {
                // Gives item the stored row id and marks it saved, so after an update the caller's
                // object refers to the existing row just as after an insert.
                item.setRowId(result.getId());
                item.markSaved();
                return Result.Update;
            } else
            {
                // saving failed
                return Result.Error;
            }
        }
    }
}
