/*
 * Shows one of three item lists in a dialog, chosen by a Type stored as its ordinal in the
 * arguments. newInstance sets the title and button text through initArgs, stores the type and an
 * optional contact id, and turns on dismiss on select. onCreate reads these values back, and
 * configureButtons and loadItems both switch on the restored type. loadItems blocks on RxManager
 * streams to build one of three lists: similar friends for the contact, phone contacts whose last
 * update equals the last auto sync time, or all friends sorted alphabetically.
 */
package com.michaelflisar.cosy.fragments;

import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.Simil;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.enums.Sort;
import com.michaelflisar.cosy.recyclerview.items.ItemContact;
import com.michaelflisar.cosy.recyclerview.items.ItemSimilContact;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.utils.ListUtils;
import com.michaelflisar.dialogs.fastadapter.DialogFastAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListDialog extends DialogFastAdapter
{
    /**
     * The ordinal is what goes into the arguments, so reordering these constants changes which
     * type an existing arguments Bundle restores to.
     */
    public enum Type
    {
        Simils,
        ChangedContacts,
        FriendsTolinkContactWith
    }

    private Type type;
    /**
     * Stays null unless newInstance received a contact id; the Simils list passes it to
     * getSimilsForFriend.
     */
    private Long contactId;

    public static ListDialog newInstance(int resultCode, Type type, Long contactId)
    {
        ListDialog dlg = new ListDialog();
        switch (type)
        {
            case Simils:
                initArgs(dlg, resultCode,R.string.select_friend,  R.string.ok);
                break;
            case ChangedContacts:
                initArgs(dlg, resultCode, R.string.changed_contacts, R.string.ok);
                break;
            case FriendsTolinkContactWith:
                initArgs(dlg, resultCode,R.string.select_friend,  R.string.ok);
                break;
        }
        // Stored as an int; onCreate maps it back through Type.values().
        dlg.getArguments().putInt("type", type.ordinal());
        // Only a non-null id is stored, so onCreate leaves contactId null when the key is absent.
        if (contactId != null)
            dlg.getArguments().putLong("contactId", contactId);
        dlg.setDismissOnSelect(true);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        type = Type.values()[getArguments().getInt("type")];

        if (getArguments().containsKey("contactId"))
            contactId = getArguments().getLong("contactId");
    }

    @Override
    protected void configureButtons(MaterialDialog.Builder builder)
    {
        // ChangedContacts has no case here and so adds no negative button.
        switch (type)
        {
            case Simils:
                builder.negativeText(R.string.back).onNegative((dialog, which) -> onBackClicked(dialog, which));
                break;
            case FriendsTolinkContactWith:
                builder.negativeText(R.string.reset_link).onNegative((dialog, which) -> onResetLinkClicked(dialog, which));
                break;
        }
    }

    final void onBackClicked(MaterialDialog dialog, DialogAction which)
    {
        dismissDialog();
    }

    final void onResetLinkClicked(MaterialDialog dialog, DialogAction which)
    {
        // Reads the result code under the "id" key and sends it with a null item and index -1
        // rather than a selected item, then closes the dialog.
        int resultCode = getArguments().getInt("id");
        sendEvent(new DialogFastAdapterEvent(getExtra(), resultCode, null, -1));
        dismissDialog();
    }

    @Override
    protected ArrayList<IItem> loadItems()
    {
        ArrayList<IItem> items = new ArrayList<>();
        switch (type)
        {
            case Simils:
                // toList gathers the similar entries into one list, and singleOrError with
                // blockingGet returns that single list.
                List<Simil> simils = RxManager.getInstance().getSimilsForFriend(contactId).toList().toObservable().singleOrError().blockingGet();
                for (int i = 0; i < simils.size(); i++)
                {
                    items.add(new ItemSimilContact(simils.get(i).getSimil(), simils.get(i).getFriend()));
                }
                break;
            case ChangedContacts:
                // Read once so every contact is compared against the same sync time.
                final long last = MainApp.getPrefs().lastAutoSync();
                // Takes the visible contacts from the loaded data, flattens that list into single
                // contacts and keeps those that updatedAtLastSync accepts.
                List<LoadedPhoneContact> contacts = RxManager.getInstance().getPhoneContacts()
                        .map(data -> getContacts(data))
                        .toObservable()
                        .flatMapIterable(list -> asIterable(list))
                        .filter(contact -> updatedAtLastSync(last, contact))
                        .toList()
                        .blockingGet();
                for (int i = 0; i < contacts.size(); i++)
                    items.add(new ItemContact(contacts.get(i), null).withChangeInfo());
                break;
            case FriendsTolinkContactWith:
                List<LoadedFriend> friends = RxManager.getInstance().getFriends().toList()
                        .blockingGet();
                // Maps each LoadedFriend to its DBFriend and then to an ItemContact, and the
                // result is sorted with the AlphaAsc comparator.
                ArrayList<ItemContact> friendItems = ListUtils.convert(ListUtils.convert(friends, friend -> getFriend(friend)), friend -> toItem(friend));
                Collections.sort(friendItems, Sort.AlphaAsc.getItemComparator());
                items.addAll(friendItems);
                break;
        }
        return items;
    }

    static final ArrayList<LoadedPhoneContact> getContacts(LoadedPhoneContactsData data) {
        return data.getVisibleContacts(true);
    }
    /**
     * Compares the last update date with the sync time; a null date never matches.
     */
    static final boolean updatedAtLastSync(long last, LoadedPhoneContact contact) {
        // The null check runs first, so equals is never called on a null date.
        return contact.getDbContact().getLastUpdateDate() != null && contact.getDbContact().getLastUpdateDate().equals(last);
    }

    static final DBFriend getFriend(LoadedFriend friend) {
        return friend.getFriend();
    }

    static final ItemContact toItem(DBFriend friend) {
        return new ItemContact(friend, null);
    }

    /**
     * Returns the same list typed as Iterable so flatMapIterable can emit its elements one by one.
     */
    public static final Iterable<LoadedPhoneContact> asIterable(ArrayList<LoadedPhoneContact> list) {
        return list;
    }
}
