/*
 * Static helpers over the app's Database from MainApp.getDatabase() that build and save
 * phone-contact, friend and similarity rows, look friends up by their exported id (kept in the
 * facebookId column), and link or unlink contacts through each contact's fkLinkedFacebookContact
 * column. Both friend-deleting methods clear that column in the contacts that pointed to the
 * removed row. autoImportContacts ties the pieces together: for visible contacts that need a link
 * it looks in the caller's friend list, then in the database, then creates a friend, and finally
 * calls linkContact.
 */
package com.michaelflisar.cosy.db;

import android.support.v4.util.Pair;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.ContactOperation;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.utils.PhoneContactUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.interfaces.IPredicate;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Function;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DBManager
{
    /**
     * Copies only the link and sync state (linked friend, both hashes, last update date); the
     * destination's ids, name, lookup key and other phone fields stay as they were, and nothing is
     * persisted here.
     */
    public static void copyContactFields(DBPhoneContact dbContactDest, DBPhoneContact dbContactSrc)
    {
        dbContactDest.setFkLinkedFacebookContact(dbContactSrc.getFkLinkedFacebookContact());
        dbContactDest.setLastContactHash(dbContactSrc.getLastContactHash());
        dbContactDest.setLastInputHash(dbContactSrc.getLastInputHash());
        dbContactDest.setLastUpdateDate(dbContactSrc.getLastUpdateDate());
    }

    /**
     * Builds a contact with no linked friend and empty sync state (hashes and update date null),
     * so autoImportContacts treats it as unlinked. With saveToDatabase false the object is only
     * built in memory.
     */
    public static DBPhoneContact createPhoneContact(int contactVersion, int contactId, Long rawContactId, String displayName, String lookupKey, int displayNamePrimary, String meProfileUri, boolean saveToDatabase)
    {
        DBPhoneContact dbPhoneContact = new DBPhoneContact();
        dbPhoneContact.setFkLinkedFacebookContact(null);
        dbPhoneContact.setRawId(rawContactId);
        dbPhoneContact.setPhoneVersion(contactVersion);
        dbPhoneContact.setPhoneId(contactId);
        dbPhoneContact.setName(displayName);
        dbPhoneContact.setLookupKey(lookupKey);
        dbPhoneContact.setPhotoId(displayNamePrimary);
        dbPhoneContact.setMeProfileUri(meProfileUri);
        dbPhoneContact.setLastContactHash(null);
        dbPhoneContact.setLastInputHash(null);
        dbPhoneContact.setLastUpdateDate(null);
        dbPhoneContact.setTempNewInputHash(null);
        if (saveToDatabase)
        {
            MainApp.getDatabase().persist(dbPhoneContact);
        }
        return dbPhoneContact;
    }

    public static DBFriend createFriend(String exportedId, String profileUrl, String imageKey, String displayName, boolean saveToDatabase)
    {
        DBFriend dbFriend = new DBFriend();
        dbFriend.setFacebookId(exportedId);
        // data2 is set to an empty string rather than left unset; imageKey is stored as given, and
        // autoImportContacts passes null for it.
        dbFriend.setData2("");
        dbFriend.setFacebookProfileUrl(profileUrl);
        dbFriend.setImageKey(imageKey);
        dbFriend.setName(displayName);
        if (saveToDatabase)
            MainApp.getDatabase().persist(dbFriend);
        return dbFriend;
    }

    /**
     * Stores a similarity score between a contact row id and a friend row id; with saveToDatabase
     * false the row is only built in memory.
     */
    public static DBSimil createSimil(long linkedContactId, long friendId, double simil, boolean saveToDatabase)
    {
        DBSimil dbSimil = new DBSimil();
        dbSimil.setContactId(linkedContactId);
        dbSimil.setFriendId(friendId);
        dbSimil.setSimil(simil);
        if (saveToDatabase)
            MainApp.getDatabase().persist(dbSimil);
        return dbSimil;
    }

    public static DBFriend findFriendByExportedId(String exportedId)
    {
        // A new DBFriend is passed because queryOne fills the prototype in place and returns it;
        // the result is the first row whose facebookId equals exportedId, or null.
        return MainApp.getDatabase().queryOne(DBFriend.table, new DBFriend(), DBFriend.facebookId.eq(exportedId));
    }

    public static boolean friendExists(String exportedId)
    {
        // Counts in SQL instead of loading rows; e.g. two friends sharing one exported id give
        // count 2 and true. The isAfterLast check keeps count at 0 if the cursor yields no row.
        Property.IntegerProperty countColumn = Property.IntegerProperty.fromFunction(Function.count(), "COUNT");
        SquidCursor<?> cursor = MainApp.getDatabase().query(DBFriend.class, Query.select(countColumn)
                .from(DBFriend.table)
                .where(DBFriend.facebookId.eq(exportedId)));
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast())
            count = cursor.get(countColumn);
        cursor.close();
        return count > 0;
    }

    public static Pair<Integer, String> getFriendCountAndName(String exportedId)
    {
        Property.IntegerProperty countColumn = Property.IntegerProperty.fromFunction(Function.count(), "COUNT");
        // Grouping by name gives one row per distinct name with its count, and only the first row
        // is returned. E.g. three matching friends, two named A and one named B, give two groups
        // (the logged count is 2) and the pair for whichever group comes first. Returns null when
        // no friend has the id.
        SquidCursor<?> cursor = MainApp.getDatabase().query(DBFriend.class, Query.select(countColumn, DBFriend.name)
                .from(DBFriend.table)
                .groupBy(DBFriend.name)
                .where(DBFriend.facebookId.eq(exportedId)));
        cursor.moveToFirst();
        L.logInfo("Count: %d", cursor.getCount());
        Pair<Integer, String> result = null;
        if (!cursor.isAfterLast())
            result = new Pair<>(cursor.get(countColumn), cursor.get(DBFriend.name));
        cursor.close();
        return result;
    }


    public static int unlinkFriend(LoadedFriend loadedFriend)
    {
        // Deletes the friend row itself, not only the link; the result is the number of contacts
        // that lost their link.
        return deleteFriendById(loadedFriend.getId());
    }

    public static int deleteFriendById(long id)
    {
        // Deleting the friend and nulling the links that point to it run in one transaction so
        // both are committed together; the returned number counts updated contact rows, not
        // deleted friends.
        MainApp.getDatabase().beginTransaction();
        MainApp.getDatabase().delete(DBFriend.class, id);
        int result = MainApp.getDatabase().update(Update.table(DBPhoneContact.table).set(DBPhoneContact.fkLinkedFacebookContact, null).where(DBPhoneContact.fkLinkedFacebookContact.eq(id)));
        L.logInfo("Entfernte Verlinkungen: %d", result);
        MainApp.getDatabase().setTransactionSuccessful();
        MainApp.getDatabase().endTransaction();
        return result;
    }

    public static void deleteFriendsByExportedId(String exportedId)
    {
        List<Long> rowIds = new ArrayList<Long>();
        // All matching row ids are read and the cursor closed before any delete, so no write runs
        // while this cursor is open. Each row is then removed and its contact links cleared as in
        // deleteFriendById, but without a surrounding transaction.
        SquidCursor<?> cursor = MainApp.getDatabase().query(DBFriend.class, Query.select(DBFriend.rowIdProperty)
                .where(DBFriend.facebookId.eq(exportedId)));
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            rowIds.add(cursor.get(DBFriend.rowIdProperty));
            cursor.moveToNext();
        }
        cursor.close();
        for (long rowId : rowIds)
        {
            MainApp.getDatabase().delete(DBFriend.class, rowId);
            int deleted = MainApp.getDatabase().update(Update.table(DBPhoneContact.table).set(DBPhoneContact.fkLinkedFacebookContact, null).where(DBPhoneContact.fkLinkedFacebookContact.eq(rowId)));
            L.logInfo("Entfernte Verlinkungen: %s -> %d", exportedId, deleted);
        }
    }

    public static void deleteContact(DBPhoneContact dbContact)
    {
        // Deletes by the contact's row id, so dbContact must already be persisted.
        MainApp.getDatabase().delete(DBPhoneContact.class, dbContact.getId());
    }

    public static void clearAllContactLinks()
    {
        // Nulls lastContactHash and lastInputHash in every contact row, since the update has no
        // where clause; fkLinkedFacebookContact is not touched, so the friend links themselves
        // remain.
        MainApp.getDatabase().update(Update.table(DBPhoneContact.table).set(Arrays.asList(DBPhoneContact.lastContactHash, DBPhoneContact.lastInputHash), Arrays.asList(null, null)));
    }

    public static List<LoadedFriend> loadFriends()
    {
        // Loads every friend (null filter) and runs one getLinkedPhoneContactIds query per friend,
        // so the query count is one plus the number of friends.
        List<DBFriend> dbFriends = MainApp.getDatabase().queryList(DBFriend.table, new DBFriend(), null);
        List<LoadedFriend> friends = new ArrayList<LoadedFriend>();
        for (DBFriend friend : dbFriends)
        {
            HashSet<Long> linkedContactIds = new HashSet<Long>();
            linkedContactIds.addAll(getLinkedPhoneContactIds(friend.getId()));
            friends.add(new LoadedFriend(friend, linkedContactIds));
        }
        return friends;
    }

    public static List<Long> getLinkedPhoneContactIds(Long facebookContactTableId)
    {
        List<Long> linkedContacts = new ArrayList<>();
        // Collects the row ids of contacts whose link column equals the given friend row id;
        // returns an empty list when none are linked.
        SquidCursor<?> cursor = MainApp.getDatabase().query(DBPhoneContact.class, Query.select(DBPhoneContact.rowIdProperty)
                .from(DBPhoneContact.table)
                .where(DBPhoneContact.fkLinkedFacebookContact.eq(facebookContactTableId)));
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Long linkedContactId = cursor.get(DBPhoneContact.rowIdProperty);
            linkedContacts.add(linkedContactId);
            cursor.moveToNext();
        }
        cursor.close();
        return linkedContacts;
    }

    public static ContactOperation linkContact(LoadedPhoneContact contact, DBFriend friend)
    {
        // Same as the three-argument form with updateTableData set to true.
        return linkContact(contact, friend, true);
    }

    public static ContactOperation linkContact(LoadedPhoneContact contact, DBFriend friend, boolean updateTableData)
    {
        // A null friend stores a null link, so this method both links and unlinks. The contact row
        // is saved before buildContactOperation runs.
        Long friendId = null;
        if (friend != null)
            friendId = friend.getId();

        // 1) verlinkung in DB anpassen
        DBPhoneContact dbContact = contact.getDbContact();
        dbContact.setFkLinkedFacebookContact(friendId);
        MainApp.getDatabase().persist(dbContact);

        return PhoneContactUtil.buildContactOperation(contact, friend, updateTableData);
    }

    public static int autoImportContacts(LoadedPhoneContactsData phoneContactsData, final List<LoadedFriend> loadedFriends)
    {
        // The contact's display name serves as the exported id; contacts with a null name are
        // skipped. loadedFriends must be mutable, since friends found in the database or created
        // are appended so a later contact with the same id matches them in the first search.
        List<LoadedPhoneContact> visibleContacts = phoneContactsData.getVisibleContacts(true);
        int autoImported = 0;
        for (LoadedPhoneContact contact : visibleContacts)
        {
            String exportedId = contact.getDisplayName();
            if (exportedId == null)
                continue;

            // A contact without a link is linked to the friend with its exported id; a linked contact is
            // relinked when its friend is missing from loadedFriends or has another exported id.
            Long linkedFacebookContact = contact.getDbContact().getFkLinkedFacebookContact();

            // Prüfe ob überhaupt eine Verlinkung erstellt werde sollte
            DBFriend friend = null;
            boolean shouldLink = false;
            if (linkedFacebookContact == null)
            {
                // the friend with the exported id; one missing from the list is looked up or created below
                LoadedFriend loadedFriend = SearchUtil.find(loadedFriends, new IPredicate<LoadedFriend>()
                {
                    @Override
                    public boolean matches(LoadedFriend loadedFriend)
                    {
                        return matchesExportedId(exportedId, loadedFriend);
                    }
                });
                if (loadedFriend != null)
                    friend = loadedFriend.getFriend();

                shouldLink = true;
            }
            // Cases: an unlinked contact found in the list has friend set and skips this block. An
            // unlinked contact not found keeps friend null, the search below finds nothing because
            // matchesFriendId rejects a null id, and the database lookup or creation runs. A
            // linked contact always reaches this block, and its linked id decides.
            if (friend == null)
            {
                // trotzdem sollte Verlinkung erstellt werden, wenn die verlinkte ID nicht mit der aus der DB übereinstimmt
                LoadedFriend loadedFriend = SearchUtil.find(loadedFriends, new IPredicate<LoadedFriend>()
                {
                    @Override
                    public boolean matches(LoadedFriend loadedFriend)
                    {
                        return matchesFriendId(linkedFacebookContact, loadedFriend);
                    }
                });
                // A linked contact stays untouched only when its friend is in the list and carries
                // the same exported id; e.g. a contact linked to row 7 whose listed friend has
                // facebookId equal to the display name is neither relinked nor counted.
                if (loadedFriend == null || !exportedId.equals(loadedFriend.getFriend().getFacebookId()))
                {
                    if (friend == null)
                    {
                        // check ob der Freund schon in der Datenbank gespeichert ist
                        friend = findFriendByExportedId(exportedId);
                        if (friend == null)
                        {
                            // erstelle einen neuen Freund
                            friend = createFriend(exportedId, FacebookUtil.getProfileUrl(exportedId), null, contact.getName(), true);
                            L.logInfo("AutoImport - Freund erstellt für Kontakt \"%s (%d)\" | exportedId: %s", contact.getName(), contact.getId(), exportedId);
                        }
                        else
                        {
                            L.logInfo("AutoImport - Freund durch DB Abfrage für Kontakt \"%s (%d)\" gefunden | exportedId: %s", contact.getName(), contact.getId(), exportedId);
                        }

                        // eine neue Freund Verlinkung nachtragen
                        // Eine Freund Tabelle kann mehrere Kontakte enthalten und umgekehrt
                        List<Long> linkedContacts = getLinkedPhoneContactIds(friend.getId());
                        HashSet<Long> linkedContactIds = new HashSet<Long>();
                        linkedContactIds.addAll(linkedContacts);
                        loadedFriends.add(new LoadedFriend(friend, linkedContactIds));
                    }
                    shouldLink = true;
                }
            }

            if (shouldLink)
            {
                // verlinke den Kontakt mit dem Freund
                linkContact(contact, friend);
                autoImported++;
            }
        }
        // Counts contacts passed to linkContact.
        return autoImported;
    }

    private static boolean matchesExportedId(String exportedId, LoadedFriend loadedFriend)
    {
        // Exact, case-sensitive match of the exported id against the friend's facebookId.
        return exportedId.equals(loadedFriend.getFriend().getFacebookId());
    }

    private static boolean matchesFriendId(Long friendId, LoadedFriend loadedFriend)
    {
        // Returns false for a null id, so unlinked contacts never match by row id.
        return friendId != null && loadedFriend.getId() == friendId;
    }
}
