/*
 * Lists the image formats, each with a stable numeric id and a string resource for its display
 * name; current() maps the id stored in preferences back to a format.
 */
package com.michaelflisar.cosy.enums;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;

public enum ImageFormat
{
    Original(0, R.string.format_orig),
    Square(1, R.string.format_square),
    Round(2, R.string.format_circle);

    private int mId;
    private int mName;

    //Statics
    public static ImageFormat current()
    {
        return fromId(MainApp.getPrefs().imageFormatId());
    }

    public static ImageFormat fromId(int id)
    {
        // A linear scan over values(); an id with no match, such as 5, throws a RuntimeException
        // instead of returning null.
        for (int i = 0; i < ImageFormat.values().length; i++)
        {
            if (ImageFormat.values()[i].getId() == id)
                return ImageFormat.values()[i];
        }
        throw new RuntimeException("ID not found!");
    }

    public static ImageFormat fromOrdinal(int ordinal)
    {
        // Indexes declaration order, so only 0 to 2 are valid. Because the ids equal the ordinals
        // here, fromOrdinal(2) and fromId(2) both give Round.
        return ImageFormat.values()[ordinal];
    }

    //Methods
    ImageFormat(int id, int name)
    {
        mId = id;
        mName = name;
    }

    public int getId()
    {
        return mId;
    }

    public int getName() { return mName; }

    @Override
    public String toString()
    {
        return String.valueOf(name());
    }


}
