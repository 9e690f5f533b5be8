/*
 * SquiDB table model for a phone address book contact, stored in the table "phoneContact" with a
 * row id and twelve further columns of Long, Integer and String type. The static fields and static
 * block define the schema in a fixed order. Typed getters and fluent setters read and write values
 * through those properties. The photo URI, the IContact methods and the Glide signature are
 * computed by DBPhoneContactEntrySpec, which reads photoId, meProfileUri, phoneId, phoneVersion
 * and lastUpdateDate from this model.
 */
package com.michaelflisar.cosy.db.tables;

import android.net.Uri;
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

public class DBPhoneContact extends AndroidTableModel implements IContact, Serializable
{
    /**
     * Thirteen slots: the row id first, then the twelve columns in the order the static block
     * assigns them. DBDataWrapper copies values by this index, so reordering the entries changes
     * which column a wrapped value lands in.
     */
    public static final Property<?>[] properties = new Property[13];
    public static final Table table = new Table(DBPhoneContact.class, DBPhoneContact.properties, "phoneContact", null);
    public static final TableModelName tableModelName = new TableModelName(DBPhoneContact.class, DBPhoneContact.table.getName());
    /**
     * Must follow tableModelName in the source, since static field initializers run top to bottom
     * and this one reads that field.
     */
    public static final Property.LongProperty rowIdProperty = new Property.LongProperty(DBPhoneContact.tableModelName, "rowid");
    public static final Property.LongProperty fkLinkedFacebookContact;
    /**
     * phoneVersion, phoneId and photoId are Integer columns, while rawId, fkLinkedFacebookContact
     * and lastUpdateDate are Long; DBDataWrapper wraps each one with its own Java type.
     */
    public static final Property.IntegerProperty phoneVersion;
    public static final Property.IntegerProperty phoneId;
    public static final Property.LongProperty rawId;
    public static final Property.StringProperty name;
    public static final Property.StringProperty lookupKey;
    public static final Property.IntegerProperty photoId;
    public static final Property.StringProperty meProfileUri;
    public static final Property.StringProperty lastInputHash;
    public static final Property.StringProperty lastContactHash;
    public static final Property.LongProperty lastUpdateDate;
    public static final Property.StringProperty tempNewInputHash;
    protected static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<DBPhoneContact> CREATOR;

    static
    {
        // The row id column is attached to the table before any other column property is
        // constructed.
        table.setRowIdProperty(rowIdProperty);
        fkLinkedFacebookContact = new Property.LongProperty(tableModelName, "fkLinkedFacebookContact");
        phoneVersion = new Property.IntegerProperty(tableModelName, "phoneVersion");
        phoneId = new Property.IntegerProperty(tableModelName, "phoneId");
        rawId = new Property.LongProperty(tableModelName, "rawId");
        name = new Property.StringProperty(tableModelName, "name");
        lookupKey = new Property.StringProperty(tableModelName, "lookupKey");
        photoId = new Property.IntegerProperty(tableModelName, "photoId");
        meProfileUri = new Property.StringProperty(tableModelName, "meProfileUri");
        lastInputHash = new Property.StringProperty(tableModelName, "lastInputHash");
        lastContactHash = new Property.StringProperty(tableModelName, "lastContactHash");
        lastUpdateDate = new Property.LongProperty(tableModelName, "lastUpdateDate");
        tempNewInputHash = new Property.StringProperty(tableModelName, "tempNewInputHash");
        properties[0] = rowIdProperty;
        properties[1] = fkLinkedFacebookContact;
        properties[2] = phoneVersion;
        properties[3] = phoneId;
        properties[4] = rawId;
        properties[5] = name;
        properties[6] = lookupKey;
        properties[7] = photoId;
        properties[8] = meProfileUri;
        properties[9] = lastInputHash;
        properties[10] = lastContactHash;
        properties[11] = lastUpdateDate;
        properties[12] = tempNewInputHash;
        // Created after all the properties are set, from a blank instance; every instance shares
        // this storage through getDefaultValues.
        defaultValues = new DBPhoneContact().newValuesStorage();
        CREATOR = new ModelCreator<>(DBPhoneContact.class);
    }

    /**
     * Narrows SquiDB's clone result to DBPhoneContact, so callers need no cast.
     */
    @Override
    public DBPhoneContact clone()
    {
        return (DBPhoneContact) super.clone();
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

    /**
     * Overridden only to return DBPhoneContact, so it chains with the typed setters.
     */
    @Override
    public DBPhoneContact setRowId(long rowId)
    {
        super.setRowId(rowId);
        return this;
    }

    public Long getFkLinkedFacebookContact()
    {
        return get(fkLinkedFacebookContact);
    }

    public DBPhoneContact setFkLinkedFacebookContact(Long value)
    {
        set(fkLinkedFacebookContact, value);
        return this;
    }

    public Integer getPhoneVersion()
    {
        return get(phoneVersion);
    }

    public DBPhoneContact setPhoneVersion(Integer value)
    {
        set(phoneVersion, value);
        return this;
    }

    public Integer getPhoneId()
    {
        return get(phoneId);
    }

    public DBPhoneContact setPhoneId(Integer value)
    {
        set(phoneId, value);
        return this;
    }

    public Long getRawId()
    {
        return get(rawId);
    }

    public DBPhoneContact setRawId(Long value)
    {
        set(rawId, value);
        return this;
    }

    @Override
    public String getName()
    {
        return get(name);
    }

    public DBPhoneContact setName(String value)
    {
        set(name, value);
        return this;
    }

    public String getLookupKey()
    {
        return get(lookupKey);
    }

    public DBPhoneContact setLookupKey(String value)
    {
        set(lookupKey, value);
        return this;
    }

    public Integer getPhotoId()
    {
        return get(photoId);
    }

    public DBPhoneContact setPhotoId(Integer value)
    {
        set(photoId, value);
        return this;
    }

    public String getMeProfileUri()
    {
        return get(meProfileUri);
    }

    public DBPhoneContact setMeProfileUri(String value)
    {
        set(meProfileUri, value);
        return this;
    }

    public String getLastInputHash()
    {
        return get(lastInputHash);
    }

    public DBPhoneContact setLastInputHash(String value)
    {
        set(lastInputHash, value);
        return this;
    }

    public String getLastContactHash()
    {
        return get(lastContactHash);
    }

    public DBPhoneContact setLastContactHash(String value)
    {
        set(lastContactHash, value);
        return this;
    }

    public Long getLastUpdateDate()
    {
        return get(lastUpdateDate);
    }

    public DBPhoneContact setLastUpdateDate(Long value)
    {
        set(lastUpdateDate, value);
        return this;
    }

    public String getTempNewInputHash()
    {
        return get(tempNewInputHash);
    }

    public DBPhoneContact setTempNewInputHash(String value)
    {
        set(tempNewInputHash, value);
        return this;
    }

    /**
     * bigImage chooses the full size display photo over the thumbnail, and a stored meProfileUri
     * overrides both.
     */
    public Uri getPhotoUri(boolean bigImage)
    {
        return DBPhoneContactEntrySpec.getPhotoUri(this, bigImage);
    }

    @Override
    public String getSubtitle()
    {
        // The subtitle is the time since lastUpdateDate as relative text, or an empty string when
        // no date is set.
        return DBPhoneContactEntrySpec.formatLastUpdate(this);
    }

    @Override
    public void loadImage(ImageView target, boolean usePlaceholder)
    {
        // usePlaceholder reaches GlideUtil only on the device photo path; the me profile URI path
        // always passes false.
        DBPhoneContactEntrySpec.loadImage(this, target, usePlaceholder);
    }

    @Override
    public boolean hasImage()
    {
        // True when photoId is positive or a meProfileUri is stored, the same cases in which
        // loadImage shows an image.
        return DBPhoneContactEntrySpec.hasPhoto(this);
    }

    @Override
    public boolean isPlaceholder()
    {
        // A photoId of exactly -1111 marks the contact as a placeholder.
        return DBPhoneContactEntrySpec.isPlaceholder(this);
    }

    public Key getSignature()
    {
        // This Glide key changes whenever the global update time, phoneVersion or lastUpdateDate
        // changes.
        return DBPhoneContactEntrySpec.createSignature(this);
    }
}
