/*
 * Carries a picker result back to its opener. The id, type and position are public, while the
 * picked item is kept private and read through getItem.
 */
package com.michaelflisar.cosy.events;

import com.michaelflisar.cosy.activities.ListActivity;
import com.mikepenz.fastadapter.IItem;

/**
 * Result of a picker list: the request id and position the opener passed, the picker's type and
 * the picked item (null when nothing was picked).
 */
public class ListItemSelected
{
    public int id;
    public ListActivity.Type type;
    public int position;
    private IItem item;

    public ListItemSelected(int id, ListActivity.Type type, int position, IItem item)
    {
        this.id = id;
        this.type = type;
        this.position = position;
        this.item = item;
    }

    public IItem getItem()
    {
        return item;
    }
}
