/*
 * SquiDB table model for a social network friend, stored in the table named "contact" with a row
 * id and five string columns. The static fields describe the schema: the properties array, table,
 * model name and row id property come first. Then the static block builds the column properties
 * and fills the array in a fixed order. Instances read and write values through these properties,
 * and the IContact methods hand off to DBFriendEntrySpec for subtitle, image and signature logic.
 */
package com.michaelflisar.cosy.db.tables;

import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.michaelflisar.cosy.interfaces.IContact;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.io.Serializable;

public class DBFriend extends AndroidTableModel implements IContact, Serializable
{
    /**
     * These slots stay empty until the static block fills them, and their index order is the order
     * DBDataWrapper relies on when copying values out and back.
     */
    public static final Property<?>[] properties = new Property[6];
    public static final Table table = new Table(DBFriend.class, DBFriend.properties, "contact", null);
    public static final TableModelName tableModelName = new TableModelName(DBFriend.class, DBFriend.table.getName());
    /**
     * Declared after tableModelName because its initializer reads that field, and static
     * initializers run in text order.
     */
    public static final Property.LongProperty rowIdProperty = new Property.LongProperty(DBFriend.tableModelName, "rowid");
    public static final Property.StringProperty facebookId;
    public static final Property.StringProperty name;
    public static final Property.StringProperty facebookProfileUrl;
    public static final Property.StringProperty data2;
    public static final Property.StringProperty imageKey;
    protected static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<DBFriend> CREATOR;

    static
    {
        // Registers the row id column on the table before the other column properties are created.
        table.setRowIdProperty(rowIdProperty);
        facebookId = new Property.StringProperty(tableModelName, "facebookId");
        name = new Property.StringProperty(tableModelName, "name");
        facebookProfileUrl = new Property.StringProperty(tableModelName, "facebookProfileUrl");
        data2 = new Property.StringProperty(tableModelName, "data2");
        imageKey = new Property.StringProperty(tableModelName, "imageKey");
        properties[0] = rowIdProperty;
        properties[1] = facebookId;
        properties[2] = name;
        properties[3] = facebookProfileUrl;
        properties[4] = data2;
        properties[5] = imageKey;
        // Built last, after every property exists, from a throwaway instance; getDefaultValues
        // returns this one shared storage for all instances.
        defaultValues = new DBFriend().newValuesStorage();
        // SquiDB's Parcelable creator, so DBFriend objects can be passed through Android parcels.
        CREATOR = new ModelCreator<>(DBFriend.class);
    }

    @Override
    public DBFriend clone()
    {
        return (DBFriend) super.clone();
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
    public DBFriend setRowId(long rowId)
    {
        super.setRowId(rowId);
        return this;
    }

    public String getFacebookId()
    {
        return get(facebookId);
    }

    public DBFriend setFacebookId(String value)
    {
        set(facebookId, value);
        return this;
    }

    @Override
    public String getName()
    {
        return get(name);
    }

    public DBFriend setName(String value)
    {
        set(name, value);
        return this;
    }

    public String getFacebookProfileUrl()
    {
        return get(facebookProfileUrl);
    }

    public DBFriend setFacebookProfileUrl(String value)
    {
        set(facebookProfileUrl, value);
        return this;
    }

    public String getData2()
    {
        return get(data2);
    }

    public DBFriend setData2(String value)
    {
        set(data2, value);
        return this;
    }

    public String getImageKey()
    {
        return get(imageKey);
    }

    public DBFriend setImageKey(String value)
    {
        set(imageKey, value);
        return this;
    }

    @Override
    public boolean isPlaceholder()
    {
        // Friends are never placeholders, because the helper always returns false.
        return DBFriendEntrySpec.isPlaceholder(this);
    }

    @Override
    public String getSubtitle()
    {
        // The subtitle is the friend's id as NetworkManager reports it.
        return DBFriendEntrySpec.getSubtitle(this);
    }

    @Override
    public void loadImage(ImageView target, boolean usePlaceholders)
    {
        DBFriendEntrySpec.loadImage(this, target, usePlaceholders);
    }

    /**
     * Asks the network whether it has an image for the friend, not whether an image key is set.
     */
    @Override
    public boolean hasImage()
    {
        return DBFriendEntrySpec.hasImage(this);
    }

    /**
     * Glide cache key built from the image key and the global last update time, so changing either
     * one gives a new key.
     */
    public Key getSignature()
    {
        return DBFriendEntrySpec.createSignature(this);
    }
}
