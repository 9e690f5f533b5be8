/*
 * SquiDB table model for the table "simil", holding one double score for a pair of a contact id
 * and a friend id, plus a row id. The schema is set up like the other models: static fields first,
 * then a static block that builds the columns and fills the properties array in order.
 * getSimilarityText formats the score through DBSimilEntrySpec.
 */
package com.michaelflisar.cosy.db.tables;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.io.Serializable;

public class DBSimil extends AndroidTableModel implements Serializable
{
    /**
     * Four slots, filled in the static block in the order rowid, contactId, friendId, simil.
     */
    public static final Property<?>[] properties = new Property[4];
    public static final Table table = new Table(DBSimil.class, DBSimil.properties, "simil", null);
    public static final TableModelName tableModelName = new TableModelName(DBSimil.class, DBSimil.table.getName());
    public static final Property.LongProperty rowIdProperty = new Property.LongProperty(DBSimil.tableModelName, "rowid");
    public static final Property.LongProperty contactId;
    public static final Property.LongProperty friendId;
    /**
     * The score column is of type double, and getSimil returns it boxed as a Double.
     */
    public static final Property.DoubleProperty simil;
    protected static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<DBSimil> CREATOR;

    static
    {
        // The row id column is registered before the other columns are built, as in the other
        // table models.
        table.setRowIdProperty(rowIdProperty);
        contactId = new Property.LongProperty(tableModelName, "contactId");
        friendId = new Property.LongProperty(tableModelName, "friendId");
        simil = new Property.DoubleProperty(tableModelName, "simil");
        properties[0] = rowIdProperty;
        properties[1] = contactId;
        properties[2] = friendId;
        properties[3] = simil;
        // This shared default storage is made only after all four properties exist.
        defaultValues = new DBSimil().newValuesStorage();
        CREATOR = new ModelCreator<>(DBSimil.class);
    }

    @Override
    public DBSimil clone()
    {
        return (DBSimil) super.clone();
    }

    @Override
    public Property.LongProperty getRowIdProperty()
    {
        return rowIdProperty;
    }

    @Override
    public ValuesStorage getDefaultValues()
    {
        return defaultValues;
    }

    @Override
    public long getRowId()
    {
        return super.getRowId();
    }

    @Override
    public DBSimil setRowId(long rowId)
    {
        super.setRowId(rowId);
        return this;
    }

    /**
     * Returns this so calls can be chained, for example new
     * DBSimil().setContactId(a).setFriendId(b).setSimil(s).
     */
    public DBSimil setContactId(Long value)
    {
        set(contactId, value);
        return this;
    }

    public Long getFriendId()
    {
        return get(friendId);
    }

    public DBSimil setFriendId(Long value)
    {
        set(friendId, value);
        return this;
    }

    public Double getSimil()
    {
        return get(simil);
    }

    public DBSimil setSimil(Double value)
    {
        set(simil, value);
        return this;
    }

    public String getSimilarityText()
    {
        return DBSimilEntrySpec.formatPercent(this);
    }
}
