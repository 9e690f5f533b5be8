// Stand-in for squidb (com.yahoo.squidb, not served by any registry): the app database's base. It opens the
// database through the subclass's open helper (creating the tables and indexes, or upgrading), builds SQL from
// queries, models and criteria and runs it with the values bound as parameters.
package com.yahoo.squidb.data;

import android.database.Cursor;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.Update;

import java.util.ArrayList;
import java.util.List;

public abstract class SquidDatabase {

    private ISQLiteOpenHelper helper = null;
    private ISQLiteDatabase database = null;

    public abstract String getName();

    protected abstract int getVersion();

    protected abstract Table[] getTables();

    protected Index[] getIndexes() {
        return null;
    }

    /**
     * Returns false when the upgrade failed.
     */
    protected abstract boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract ISQLiteOpenHelper createOpenHelper(String name, OpenHelperDelegate delegate, int version);

    /**
     * Handed to the open helper, which calls it while the database is created or upgraded.
     */
    public final class OpenHelperDelegate {

        private OpenHelperDelegate() {
        }

        public void onCreate(ISQLiteDatabase db) {
            database = db;
            for (Table table : getTables())
                db.execSQL(table.createTableSql());
            Index[] indexes = getIndexes();
            if (indexes != null) {
                for (Index index : indexes)
                    tryCreateIndex(index);
            }
        }

        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            // squidb itself throws its MigrationFailedException here rather than
            // IllegalStateException.
            if (!SquidDatabase.this.onUpgrade(db, oldVersion, newVersion))
                throw new IllegalStateException("Upgrade of " + getName() + " from " + oldVersion + " to " + newVersion + " failed");
        }
    }

    protected final synchronized ISQLiteDatabase getDatabase() {
        if (database == null) {
            if (helper == null)
                helper = createOpenHelper(getName(), new OpenHelperDelegate(), getVersion());
            database = helper.openForWriting();
        }
        return database;
    }

    // ------------------
    // schema
    // ------------------

    /**
     * Runs the SQL; false if it fails.
     */
    protected boolean tryExecSql(String sql) {
        try {
            getDatabase().execSQL(sql);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Creates the index if it does not exist; false if that fails.
     */
    protected boolean tryCreateIndex(Index index) {
        return tryExecSql(index.createIndexSql());
    }

    protected boolean tryAddColumn(Property<?> property) {
        return tryExecSql("ALTER TABLE " + property.tableModelName.tableName + " ADD COLUMN " + property.getColumnDefinition());
    }

    public Table getTable(Class<? extends TableModel> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass().equals(modelClass))
                return table;
        }
        throw new IllegalArgumentException("No table for " + modelClass);
    }

    // ------------------
    // transactions
    // ------------------

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    // ------------------
    // reading
    // ------------------

    /**
     * A query without a table reads the model's table.
     */
    public <T extends AbstractModel> SquidCursor<T> query(Class<T> modelClass, Query query) {
        if (query.getTable() == null && TableModel.class.isAssignableFrom(modelClass))
            query.from(getTable(modelClass.asSubclass(TableModel.class)));
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(args);
        Cursor cursor = getDatabase().rawQuery(sql, args.toArray());
        return new SquidCursor<>(cursor, query.getFields());
    }

    /**
     * The first row matching the criterion as a new model, or null.
     */
    public <T extends TableModel> T fetchByCriterion(Class<T> modelClass, Criterion criterion, Property<?>... properties) {
        Query query = Query.select(properties).from(getTable(modelClass));
        if (criterion != null)
            query.where(criterion);
        SquidCursor<T> cursor = query(modelClass, query);
        try {
            if (!cursor.moveToFirst())
                return null;
            T model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Number of rows matching the criterion (all rows for null).
     */
    public int count(Class<? extends TableModel> modelClass, Criterion criterion) {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM " + getTable(modelClass).getName();
        if (criterion != null)
            sql += " WHERE " + criterion.toSql(args);
        Cursor cursor = getDatabase().rawQuery(sql, args.toArray());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ------------------
    // writing
    // ------------------

    /**
     * Inserts a model without a row id, else updates its row.
     */
    public boolean persist(TableModel item) {
        return item.isSaved() ? saveExisting(item) : createNew(item);
    }

    /**
     * Inserts the model as a new row and gives it the new row id.
     */
    public boolean createNew(TableModel item) {
        Table table = getTable(item.getClass());
        String rowIdName = table.getRowIdProperty().getName();
        ValuesStorage merged = item.getMergedValues();
        List<Object> args = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String key : merged.keySet()) {
            if (key.equals(rowIdName))
                continue;
            columns.append(columns.length() > 0 ? ", " : "").append(key);
            marks.append(marks.length() > 0 ? ", " : "").append("?");
            args.add(merged.get(key));
        }
        String sql = args.isEmpty()
                ? "INSERT INTO " + table.getName() + " DEFAULT VALUES"
                : "INSERT INTO " + table.getName() + " (" + columns + ") VALUES (" + marks + ")";
        long rowId = getDatabase().executeInsert(sql, args.toArray());
        if (rowId == -1)
            return false;
        item.setRowId(rowId);
        item.markSaved();
        return true;
    }

    /**
     * Writes the model's changed values into its row.
     */
    public boolean saveExisting(TableModel item) {
        ValuesStorage changed = item.getSetValues();
        if (changed == null || changed.size() == 0)
            return true;
        Table table = getTable(item.getClass());
        String rowIdName = table.getRowIdProperty().getName();
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.getName()).append(" SET ");
        for (String key : changed.keySet()) {
            if (key.equals(rowIdName))
                continue;
            sql.append(args.isEmpty() ? "" : ", ").append(key).append(" = ?");
            args.add(changed.get(key));
        }
        if (args.isEmpty())
            return true;
        sql.append(" WHERE ").append(rowIdName).append(" = ?");
        args.add(item.getRowId());
        boolean success = getDatabase().executeUpdateDelete(sql.toString(), args.toArray()) > 0;
        if (success)
            item.markSaved();
        return success;
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(Update update) {
        List<Object> args = new ArrayList<>();
        String sql = update.toSql(args);
        return getDatabase().executeUpdateDelete(sql, args.toArray());
    }

    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        return deleteWhere(modelClass, getTable(modelClass).getRowIdProperty().eq(id)) > 0;
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteWhere(Class<? extends TableModel> modelClass, Criterion criterion) {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + getTable(modelClass).getName() + " WHERE " + criterion.toSql(args);
        return getDatabase().executeUpdateDelete(sql, args.toArray());
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteAll(Class<? extends TableModel> modelClass) {
        return getDatabase().executeUpdateDelete("DELETE FROM " + getTable(modelClass).getName(), null);
    }
}
