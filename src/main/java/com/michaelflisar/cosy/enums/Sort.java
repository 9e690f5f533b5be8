/*
 * Defines four list orders, each of which yields two comparators. The contact comparator puts
 * placeholder contacts first, then orders by lowercased name or by LoadedPhoneContact update date,
 * and reverses the result for the Desc variants. The item comparator sorts an adapter list that
 * mixes ItemHeader and ItemContact entries. It hands contact pairs to the contact comparator and
 * places the headers around the placeholders.
 */
package com.michaelflisar.cosy.enums;

import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.interfaces.IContact;
import com.michaelflisar.cosy.recyclerview.items.ItemContact;
import com.michaelflisar.cosy.recyclerview.items.ItemHeader;
import com.mikepenz.fastadapter.IItem;

import java.util.Comparator;

public enum Sort
{
    AlphaAsc(0),
    AlphaDesc(1),
    DateAsc(2),
    DateDesc(3);

    private int mId;

    Sort(int id)
    {
        mId = id;
    }

    @Override
    public String toString()
    {
        return String.valueOf(name());
    }

    public Comparator<IItem> getItemComparator()
    {
        return new Comparator<IItem>()
        {
            // Built once for each item comparator and reused for every contact pair it compares.
            Comparator<IContact> mContactComparator = getContactComparator();

            @Override
            public int compare(IItem o1, IItem o2)
            {
                boolean item1IsItemContact = o1 instanceof ItemContact;
                boolean item2IsItemContact = o2 instanceof ItemContact;

                if (item1IsItemContact && item2IsItemContact)
                {
                    return mContactComparator.compare(((ItemContact)o1).getContact(), ((ItemContact)o2).getContact());
                }
                else if (o1 instanceof ItemHeader)
                {
                    // Between two headers, the top header wins; a top header also goes before any
                    // contact.
                    if (o2 instanceof ItemHeader)
                        return ((ItemHeader) o1).isTopHeader() ? -1 : 1;
                    else if (((ItemHeader) o1).isTopHeader())
                        return -1;
                    else if (((ItemContact)o2).getContact().isPlaceholder())
                        return 1;
                    else
                        return -1;
                }
                else
                {
                    // Any item that is not an ItemHeader and meets a header is cast to
                    // ItemContact, so the list must hold only these two types.
                    if (o2 instanceof ItemHeader)
                    {
                        // A placeholder goes after the top header but before the other header; a
                        // normal contact goes after every header.
                        if (((ItemContact)o1).getContact().isPlaceholder())
                            return ((ItemHeader) o2).isTopHeader() ? 1 : -1;
                        else
                            return 1;
                    }
                    else
                        return 0;
                }
            }
        };
    }

    public Comparator<IContact> getContactComparator()
    {
        return new Comparator<IContact>()
        {
            @Override
            public int compare(IContact c1, IContact c2)
            {
                // benutzte erst nach oben
                if (c1.isPlaceholder() && !c2.isPlaceholder())
                {
                    return -1;
                }
                else if (!c1.isPlaceholder() && c2.isPlaceholder())
                {
                    return 1;
                }
                else
                {
                    switch(Sort.this)
                    {
                        case AlphaAsc:
                        case AlphaDesc:
                            String name1 = c1.getName();
                            String name2 = c2.getName();
                            // A null name sorts as an empty string, so contacts without names come
                            // first in ascending order.
                            name1 = name1 == null ? "" : name1;
                            name2 = name2 == null ? "" : name2;
                            // The case is ignored. For example, "bob" against "Alice" compares
                            // "bob" with "alice" and gives a positive number, so Alice comes first
                            // in AlphaAsc.
                            int result = name1.toLowerCase().compareTo(name2.toLowerCase());
                            // The Desc variants negate the ascending result instead of swapping
                            // the operands.
                            return Sort.this == Sort.AlphaDesc ? result * -1 : result;
                        case DateAsc:
                        case DateDesc:
                            // Only two LoadedPhoneContact instances are ordered, by last update date;
                            // any other pair compares equal and keeps its place.
                            if (c1 instanceof LoadedPhoneContact && c2 instanceof LoadedPhoneContact)
                            {
                                result = Long.valueOf(((LoadedPhoneContact) c1).getLastUpdateDate()).compareTo(((LoadedPhoneContact) c2).getLastUpdateDate());
                                return Sort.this == Sort.DateDesc ? result * -1 : result;
                            }
                            else
                                return 0;
                        default:
                            throw new RuntimeException("Type not handled!");
                    }
                }
            }
        };
    }
}
