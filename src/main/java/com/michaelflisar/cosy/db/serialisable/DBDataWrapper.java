/*
 * Turns a friend or phone contact model into a serialisable list of typed name/value pairs, and
 * back again. Each constructor walks the model's static properties array in order and wraps every
 * String, Long or Integer property value. toFriend and toPhoneContact each build a fresh model by
 * pairing list entry i with properties entry i. The stored names are not read on the way back, so
 * a wrapper must be turned back into the same model type it was built from, with the properties
 * order unchanged.
 */
package com.michaelflisar.cosy.db.serialisable;

import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.yahoo.squidb.sql.Property;

import java.io.Serializable;
import java.util.ArrayList;

public class DBDataWrapper implements Serializable
{
    // Serialisierbare Kopie der Property-Werte eines DB Models, in der Reihenfolge der Properties

    public static class FieldWrapper<T> implements Serializable
    {
        /**
         * Records which of the three supported types value holds, so the converters know which
         * typed set call to use.
         */
        public Class<T> clazz;
        public String name;
        public T value;

        public FieldWrapper(Class<T> clazz, String name, T value)
        {
            this.clazz = clazz;
            this.name = name;
            this.value = value;
        }
    }

    public ArrayList<FieldWrapper> data = new ArrayList<>();

    public DBDataWrapper(DBFriend source)
    {
        // Every DBFriend property, rowid included, is a Long or String property, so each one adds
        // exactly one entry and the list length equals properties.length.
        for (int i = 0; i < DBFriend.properties.length; i++)
        {
            Property<?> p = DBFriend.properties[i];
            if (p instanceof Property.StringProperty)
            {
                data.add(new FieldWrapper<>(String.class, p.getName(), ((String) source.get(p))));
            }
            else if (p instanceof Property.LongProperty)
            {
                data.add(new FieldWrapper<>(Long.class, p.getName(), ((Long) source.get(p))));
            }
            else if (p instanceof Property.IntegerProperty)
            {
                data.add(new FieldWrapper<>(Integer.class, p.getName(), ((Integer) source.get(p))));
            }
        }
    }

    public DBDataWrapper(DBPhoneContact source)
    {
        // All 13 DBPhoneContact properties are String, Long or Integer ones, so none is skipped;
        // list index 6, for example, holds lookupKey.
        for (int i = 0; i < DBPhoneContact.properties.length; i++)
        {
            Property<?> p = DBPhoneContact.properties[i];
            if (p instanceof Property.StringProperty)
            {
                data.add(new FieldWrapper<>(String.class, p.getName(), ((String) source.get(p))));
            }
            else if (p instanceof Property.LongProperty)
            {
                data.add(new FieldWrapper<>(Long.class, p.getName(), ((Long) source.get(p))));
            }
            else if (p instanceof Property.IntegerProperty)
            {
                data.add(new FieldWrapper<>(Integer.class, p.getName(), ((Integer) source.get(p))));
            }
        }
    }

    public DBFriend toFriend()
    {
        DBFriend result = new DBFriend();
        for (int i = 0; i < data.size(); i++)
        {
            FieldWrapper fw = data.get(i);
            // The target property is picked by position, not by fw.name: entry 2 of a friend
            // wrapper is restored into properties[2], which is name.
            Property<?> p = DBFriend.properties[i];
            if (fw.clazz.equals(String.class))
                result.set((Property.StringProperty) p, (String) fw.value);
            else if (fw.clazz.equals(Long.class))
                result.set((Property.LongProperty) p, (Long) fw.value);
            else if (fw.clazz.equals(Integer.class))
                result.set((Property.IntegerProperty) p, (Integer) fw.value);
        }
        return result;
    }

    public DBPhoneContact toPhoneContact()
    {
        DBPhoneContact result = new DBPhoneContact();
        for (int i = 0; i < data.size(); i++)
        {
            FieldWrapper fw = data.get(i);
            Property<?> p = DBPhoneContact.properties[i];
            if (fw.clazz.equals(String.class))
                result.set((Property.StringProperty) p, (String) fw.value);
            else if (fw.clazz.equals(Long.class))
                result.set((Property.LongProperty) p, (Long) fw.value);
            else if (fw.clazz.equals(Integer.class))
                result.set((Property.IntegerProperty) p, (Integer) fw.value);
        }
        return result;
    }
}
