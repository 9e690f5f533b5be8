/*
 * Mirrors the device's contacts into the app database and writes or removes a per-contact marker
 * row in the contacts provider. syncPhoneContacts drives the import: loadPhoneContacts reads the
 * provider's data table in pages of 200 through queryContactDataPage and readContactDataCursor,
 * merges rows into one LoadedPhoneContact each and adds the profile contact. The result is then
 * filtered by account preferences, reconciled against stored DBPhoneContact rows and persisted.
 * The export side builds ContentProviderOperation batches that delete existing marker IM rows
 * (custom protocol -1, label from buildSyncTitle) and insert a new one carrying an encrypted
 * linked id, which readContactDataCursor turns back into a display name on import. Export builds
 * operations only when the active network is Facebook; buildExportOperations and
 * buildContactOperation also require automatic export, while buildExportOperationsForContacts uses
 * that preference to choose between writing and removing markers.
 */
package com.michaelflisar.cosy.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.ContactComparator;
import com.michaelflisar.cosy.classes.ContactOperation;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.PhoneAccountType;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.michaelflisar.swissarmy.utils.EncryptionUtil;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.yahoo.squidb.sql.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PhoneContactUtil {

    /**
     * Runs the whole import: loads provider rows, drops contacts whose every account is filtered
     * out in preferences, deletes stored rows whose raw id no longer appears, then inserts or
     * updates a row for each contact kept. Rows of filtered contacts stay in the database
     * unchanged, because their raw ids still count as known.
     */
    public static LoadedPhoneContactsData syncPhoneContacts() {
        L.logDebug("IMPORT TELEFONKONTAKTE - Started...");

        // 1. load contacts into memory
        LoadedPhoneContactsData loadedContactsData = loadPhoneContacts();

        List<LoadedPhoneContact> loadedContacts = loadedContactsData.getVisibleContacts(true);
        // Count before filtering; both log lines report it as the total.
        int counter = loadedContacts.size();

        // 2. filter contact by settings
        List<Long> rawIdsFiltered = new ArrayList<>();
        List<Long> rawIdsToKeep = new ArrayList<>();
        Set<String> filteredAccounts = MainApp.getPrefs().filteredAccounts();
        // Walks backwards so that remove(i) only shifts entries already visited.
        for (int i = loadedContacts.size() - 1; i >= 0; i--) {
            // a contact without any account (the me profile) has no account that a filter could drop
            int accountCount = loadedContacts.get(i).getAccountTypes().size();
            // Also walks backwards, for the same reason, while removing each account type whose
            // name is listed in the filteredAccounts preference.
            for (int j = loadedContacts.get(i).getAccountTypes().size() - 1; j >= 0; j--) {
                if (filteredAccounts.contains(loadedContacts.get(i).getAccountTypes().get(j).getName())) {
                    loadedContacts.get(i).getAccountTypes().remove(j);
                }
            }

            // A contact is dropped only when filtering emptied an account list that was non-empty
            // and the contact is not linked; a linked contact stays even with no accounts left.
            // Example: an unlinked contact whose single account is filtered goes to
            // rawIdsFiltered, while one that had no accounts at all is kept.
            if (accountCount > 0 && loadedContacts.get(i).getAccountTypes().size() == 0 && !loadedContacts.get(i).isLinked()) {
                rawIdsFiltered.add(loadedContacts.get(i).getDbContact().getRawId());
                loadedContacts.remove(i);
            }
        }

        for (int i = 0; i < loadedContacts.size(); i++) {
            rawIdsToKeep.add(loadedContacts.get(i).getDbContact().getRawId());
        }

        L.logDebug("Contacts: %d | Filtered out contacts: %d | valid contacts: %d", counter, rawIdsFiltered.size(), rawIdsToKeep.size());

        // 3. collect all known rawId's (filtered and valid ones), database entries not in this list are orphans
        List<Long> orphanRawIds = new ArrayList<>();

        // The list ends up holding every raw id seen on the device, kept or filtered; a stored row
        // is deleted only when its raw id is missing from it.
        orphanRawIds.addAll(rawIdsFiltered);
        orphanRawIds.addAll(rawIdsToKeep);

        // sort this list again that we can use binary search in a second to test if it is in the list
        Collections.sort(orphanRawIds);
        // this list contains all "local" ID's that should not be deleted from the database

        // 4. delete all orphan user contacts inside the database
        IntHolder orphaned = new IntHolder(0);
        // Loads every stored contact; the deletions below run in one transaction, committed by
        // setTransactionSuccessful before endTransaction.
        List<DBPhoneContact> contacts = MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null, new Order[0]);
        MainApp.getDatabase().beginTransaction();
        for (int i = 0; i < contacts.size(); i++) {
            final long rawId = contacts.get(i).getRawId();
            // binarySearch relies on the ascending sort above; a negative result means the raw id
            // was not loaded this time, so the stored row is an orphan.
            int index = Collections.binarySearch(orphanRawIds, rawId);
            if (index < 0) {
                DBManager.deleteContact(contacts.get(i));
                orphaned.inc();
            }
        }
        MainApp.getDatabase().setTransactionSuccessful();
        MainApp.getDatabase().endTransaction();

        // 5. update all contacts inside the database that are already existing and add new entries for new contacts found
        IntHolder created = new IntHolder(0);
        for (int i = 0; i < loadedContacts.size(); i++) {
            final long loadedRawId = loadedContacts.get(i).getDbContact().getRawId();
            // One lookup per kept contact by raw id decides between insert and update.
            DBPhoneContact c = MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.rawId.eq(loadedRawId));
            if (c == null) {
                // No stored row: the unsaved object built while loading stays in the contact, and
                // persist below inserts it.
                created.inc();
            } else {
                DBPhoneContact loadedDBContact = loadedContacts.get(i).getDbContact();
                // The stored row replaces the loaded one so that persist updates it, keeping its
                // row id and app-side fields, and the provider-derived fields are then copied onto
                // it.
                loadedContacts.get(i).setDbContact(c);
                // restore some values that could have been modified in the meantime
                c.setLookupKey(loadedDBContact.getLookupKey());
                c.setPhoneId(loadedDBContact.getPhoneId());
                c.setPhotoId(loadedDBContact.getPhotoId());
                c.setMeProfileUri(loadedDBContact.getMeProfileUri());
            }
        }
        // All kept contacts are written in a second transaction, after the deletions have been
        // committed.
        MainApp.getDatabase().beginTransaction();
        for (int i = 0; i < loadedContacts.size(); i++) {
            MainApp.getDatabase().persist(loadedContacts.get(i).getDbContact());
        }
        MainApp.getDatabase().setTransactionSuccessful();
        MainApp.getDatabase().endTransaction();

        // Reports the total before filtering, the contacts kept, deleted orphans and newly
        // inserted rows.
        L.logDebug("IMPORT TELEFONKONTAKTE - Fertig => existieren: %d / gefiltert: %d / verwaist: %d / neu: %d", counter, loadedContacts.size(), orphaned.get(), created.get());

        // sort lists for return
        Collections.sort(loadedContacts, new ContactComparator(ContactComparator.Type.Name));
        // loadedContacts is loadedContactsData's own list (getVisibleContacts(true)), sorted just above
        Collections.sort(loadedContactsData.accountNames);

        // Returns the loaded data with its account names sorted; the name sort above applies to
        // the list obtained from getVisibleContacts(true).
        return loadedContactsData;
    }

    /**
     * Reads the whole data table in pages of 200 rows, merging rows into one LoadedPhoneContact
     * per match of the PhoneID comparator and collecting distinct account labels, then adds the
     * profile contact.
     */
    private static LoadedPhoneContactsData loadPhoneContacts() {

        // Unpaged query used only to count rows; count stays 0 when the cursor is null or empty,
        // and then no page is read.
        Cursor cursor = queryContactDataPage(null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        L.logDebug("IMPORT TELEFONKONTAKTE - count=" + count);

        // Anzahl der Seiten bestimmen...
        int pageSize = 200;
        // Example: 450 rows give ceil(2.25) = 3 pages at offsets 0, 200 and 400.
        int pages = (int) Math.ceil(count / (float) pageSize);

        ContactComparator comparator = new ContactComparator(ContactComparator.Type.PhoneID);
        ArrayList<LoadedPhoneContact> phoneContacts = new ArrayList<>();
        ArrayList<String> accounts = new ArrayList<>();

        int items = 0;
        for (int i = 0; i < pages; i++) {
            int offset = i * pageSize;
            // The last page takes the remainder, 450 - 400 = 50 rows in the example, so items ends
            // equal to count.
            int page = (i < pages - 1) ? pageSize : count - offset;
            cursor = queryContactDataPage(offset, page);
            items += page;
            // phoneContacts and accounts are shared across pages, so rows of one contact that fall
            // on two pages still merge; readContactDataCursor closes each page cursor.
            readContactDataCursor(cursor, comparator, phoneContacts, accounts);
        }
        if (MainApp.getPrefs().advancedDebugging()) {
            L.logDebug("Items: %d", items);
        }

        // The profile contact is added only after every page has been read.
        addMeProfile(comparator, phoneContacts);

        return new LoadedPhoneContactsData(phoneContacts, accounts);
    }

    /**
     * With both arguments null the whole table is returned; both must be set for paging to apply.
     */
    private static Cursor queryContactDataPage(Integer offset, Integer pageSize) {
        final String[] PROJECTION =
                {
                        ContactsContract.Data.RAW_CONTACT_ID,
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.LOOKUP_KEY,
                        ContactsContract.Data.PHOTO_ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET,
                        ContactsContract.Data.DATA_VERSION,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA5,
                        ContactsContract.Data.DATA6
                };

        // paging is done via the sort order clause
        String sort = ContactsContract.Data.CONTACT_ID + " ASC" + (pageSize != null && offset != null ? " limit " + pageSize + " offset " + offset : "");
        // Example: offset 400 and pageSize 50 give the sort order contact_id ASC limit 50 offset
        // 400, so all pages slice one ascending order.
        return MainApp.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, null, null, sort);
    }

    /**
     * Turns each row of a page into account, number and name details on a LoadedPhoneContact,
     * reusing the contact already in phoneContacts when the comparator finds one, and adds new
     * account labels to accounts; the cursor is closed at the end.
     */
    private static void readContactDataCursor(Cursor cursor, ContactComparator comparator, ArrayList<LoadedPhoneContact> phoneContacts, ArrayList<String> accounts) {
        // Column indexes are resolved once per page, not per row.
        int RAW_CONTACT_ID = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int CONTACT_ID = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int LOOKUP_KEY = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY);
        int PHOTO_ID = cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);
        int DISPLAY_NAME = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int ACCOUNT_TYPE = cursor.getColumnIndex(ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET);
        int NUMBER = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int NUMBER_TYPE = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int NUMBER_TYPE_LABEL = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
        int MIME_TYPE = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
        int ACCOUNT_NAME = cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME);
        int DATA_VERSION = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);

        int ENCRYPTED_DATA = cursor.getColumnIndex(ContactsContract.Data.DATA1);
        int ENCRYPTED_DATA5 = cursor.getColumnIndex(ContactsContract.Data.DATA5);
        int ENCRYPTED_DATA6 = cursor.getColumnIndex(ContactsContract.Data.DATA6);

        String synctitle = buildSyncTitle();

        // A fresh cursor sits before its first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            int contactID = cursor.getInt(CONTACT_ID);
            String lookupKey = cursor.getString(LOOKUP_KEY);
            int photo_id = cursor.getInt(PHOTO_ID);
            String displayName = cursor.getString(DISPLAY_NAME);
            long rawId = cursor.getLong(RAW_CONTACT_ID);
            String number = cursor.getString(NUMBER);
            int numberType = cursor.getInt(NUMBER_TYPE);
            String numberTypeLabel = cursor.getString(NUMBER_TYPE_LABEL);
            String mimeType = cursor.getString(MIME_TYPE);
            String accountType = cursor.getString(ACCOUNT_TYPE);
            String accountName = cursor.getString(ACCOUNT_NAME);
            int dataVersion = cursor.getInt(DATA_VERSION);

            // encryption junk
            String encrypted = cursor.getString(ENCRYPTED_DATA);
            int encryptedId = cursor.getInt(ENCRYPTED_DATA5);
            String plattformName = cursor.getString(ENCRYPTED_DATA6);
            // A row counts as a marker written by buildInsertOperation when its DATA5 is -1 and
            // its DATA6 equals the sync title, compared ignoring case.
            boolean shouldDecrypt = encryptedId == -1 && synctitle.equalsIgnoreCase(plattformName);

            // create unsaved database object
            DBPhoneContact contact = DBManager.createPhoneContact(dataVersion, contactID, rawId, displayName, lookupKey, photo_id, null, false);
            LoadedPhoneContact logicalContact = new LoadedPhoneContact(contact);

            // add logical contact, if not yet existing
            int index = Collections.binarySearch(phoneContacts, logicalContact, comparator);
            if (index < 0) {
                phoneContacts.add(logicalContact);
            } else {
                logicalContact = phoneContacts.get(index);
            }

            // The decrypted DATA1 of a marker row becomes the contact's display name, that is the
            // id stored by export.
            if (shouldDecrypt) {
                // restore the previously exported id
                logicalContact.setDisplayName(EncryptionUtil.decrypt(encrypted, "my_iv", "ENCRYPTION_KEY_PLACEHOLDER"));
            }

            // add account type
            String accountLabel = getAccountLabel(accountType, accountName);
            // Every row adds an account type, labelled by getAccountLabel.
            logicalContact.addAccountType(new PhoneAccountType(accountType, accountLabel));

            // add account name, if not yet existing
            if (!accounts.contains(accountLabel)) {
                // The linear contains check keeps each label once in accounts.
                accounts.add(accountLabel);
            }

            // add phone number
            if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                // Only phone rows add a number; getTypeLabel gives the custom label for a custom
                // type and the localized standard label otherwise.
                String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(MainApp.getInstance().getResources(), numberType, numberTypeLabel);
                PhoneNumber pn = new PhoneNumber(type, number);
                logicalContact.addNumber(pn);
            }
        }
        cursor.close();
    }

    /**
     * Maps a raw account type to a display label, testing exact matches, prefixes and suffixes in
     * order, so the first match wins. Messenger, SIM and local phone accounts get a fixed label
     * with no account name; any other type keeps its text, with the two Google types replaced by
     * their labels, plus the account name in parentheses.
     */
    private static String getAccountLabel(String accountType, String accountName) {
        String type = (accountType == null) ? "" : accountType;
        if (type.equals("com.whatsapp")) {
            return MainApp.getInstance().getString(R.string.whatsapp);

        } else if (type.startsWith("com.viber.voip")) {
            return MainApp.getInstance().getString(R.string.viber);

        } else if (type.startsWith("org.telegram.messenger")) {
            return MainApp.getInstance().getString(R.string.telegram);

        } else if (type.endsWith(".sim") || type.endsWith(".adncontacts") || type.equals("USIM Account")) {
            return MainApp.getInstance().getString(R.string.sim);

        } else if (type.endsWith(".phone") || type.endsWith(".localcontacts")) {
            return MainApp.getInstance().getString(R.string.phone);

        } else {
            if (type.equals("com.google")) {
                type = MainApp.getInstance().getString(R.string.google);
            } else if (type.equals("com.google/plus")) {
                type = MainApp.getInstance().getString(R.string.googleplus);
            }
            // The name is appended only when it exists and differs from the raw type. Example:
            // com.google with name n gives the google label followed by (n); a null type with name
            // x gives just (x) after a space.
            if (accountName != null && (accountType == null || !accountType.equals(accountName))) {
                type += " (" + accountName + ")";
            }
            return type;
        }
    }

    /**
     * Reads the device profile's data rows and adds the profile as one more contact unless the
     * comparator already finds a match in phoneContacts.
     */
    private static void addMeProfile(ContactComparator comparator, ArrayList<LoadedPhoneContact> phoneContacts) {
        Uri contactUri = ContactsContract.Profile.CONTENT_URI;
        Uri dataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        final String[] PROJECTION =
                {
                        ContactsContract.Data.RAW_CONTACT_ID,
                        ContactsContract.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.PHOTO_URI,
                        ContactsContract.Data.LOOKUP_KEY,
                        ContactsContract.Data.DATA_VERSION,
                };

        // Only the first returned row is used; a null or empty cursor just logs and adds nothing.
        Cursor cursor = MainApp.getInstance().getContentResolver().query(dataUri, PROJECTION, null, null, null);
        if (cursor != null) {

            L.logDebug("ME PROFILE - cursor size: %d", cursor.getCount());

            int RAW_CONTACT_ID = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            // The data row's _ID is what gets passed on as the contact id.
            int CONTACT_ID = cursor.getColumnIndex(ContactsContract.Data._ID);
            int DISPLAY_NAME = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            int PHOTO_URI = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI);
            int LOOKUP_KEY = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY);
            int DATA_VERSION = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);

            try {
                if (cursor.moveToFirst()) {
                    long rawId = cursor.getLong(RAW_CONTACT_ID);
                    int contactID = cursor.getInt(CONTACT_ID);
                    String displayName = cursor.getString(DISPLAY_NAME);
                    String photoUri = cursor.getString(PHOTO_URI);
                    String lookupKey = cursor.getString(LOOKUP_KEY);
                    int dataVersion = cursor.getInt(DATA_VERSION);

                    L.logDebug("ME PROFILE - RawID: %d, ID: %d", rawId, contactID);

                    // create unsaved database object
                    DBPhoneContact contact = DBManager.createPhoneContact(dataVersion, contactID, rawId, displayName, lookupKey, -1111, photoUri, false);
                    LoadedPhoneContact logicalMeContact = new LoadedPhoneContact(contact);

                    // add logical contact, if not yet existing
                    int index = Collections.binarySearch(phoneContacts, logicalMeContact, comparator);
                    if (index < 0) {
                        phoneContacts.add(logicalMeContact);
                    } else {
                        logicalMeContact = phoneContacts.get(index);
                    }
                } else {
                    L.logDebug("ME PROFILE - cursor is EMPTY");
                }
            } finally {
                cursor.close();
            }

        } else {
            L.logDebug("ME PROFILE - cursor = NULL");
        }
    }

    // ---------------
    // Kontakt tools
    // ---------------

    public enum PrimaryType {
        Primary,
        NonPrimary,
        All
    }

    /**
     * Builds a raw SQL selection for one raw contact. Example: raw id 5 with Primary gives
     * raw_contact_id = 5 and is_super_primary = 1; All adds no primary condition.
     */
    public static String buildSuperPrimarySelection(DBPhoneContact contact, PrimaryType type) {
        String sSelection = ContactsContract.Data.RAW_CONTACT_ID + " = " + contact.getRawId();
        switch (type) {
            case Primary:
                sSelection += " and " + ContactsContract.Data.IS_SUPER_PRIMARY + " = 1";
                break;
            case NonPrimary:
                sSelection += " and " + ContactsContract.Data.IS_SUPER_PRIMARY + " = 0";
                break;
        }
        return sSelection;
    }

    /**
     * Builds the operations that replace one contact's marker rows with a fresh marker holding its
     * linked friend's encrypted id. Nothing is built unless automatic export is on and the network
     * is Facebook, and no operation is built when the contact has no linked friend with an id.
     */
    public static ArrayList<ContentProviderOperation> buildExportOperations(LoadedPhoneContact contact, List<DBFriend> friends, boolean updateDisplayName) {

        // prepare contact operations
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (!MainApp.getPrefs().automaticExport()) {
            return operations;
        }

        if (NetworkManager.getNetwork() != NetworkManager.Network.Facebook) {
            return operations;
        }

        final String synctitle = buildSyncTitle();

        long rawId = contact.getDbContact().getRawId();
        Long fkId = contact.getDbContact().getFkLinkedFacebookContact();

        String id = null;
        if (fkId != null) {
            // The linked friend is found in friends by matching its row id against the stored
            // foreign key.
            DBFriend friend = SearchUtil.find(friends, (DBFriend f) -> {
                return f.getRowId() == fkId;
            });
            id = friend != null ? friend.getFacebookId() : null;
        }

        if (id != null) {

            // Encrypt necessary data
            final String idEncrypted = EncryptionUtil.encrypt(id, "my_iv", "ENCRYPTION_KEY_PLACEHOLDER");

            // Deleting from both the data and profile tables before inserting leaves a single
            // marker for this raw id when the batch runs in order.
            operations.add(buildDataDeleteOperation(rawId, synctitle));
            operations.add(buildProfileDeleteOperation(rawId, synctitle));
            operations.add(buildInsertOperation(rawId, synctitle, idEncrypted));
        }

        // When no id was found, this sets the display name to null.
        if (updateDisplayName) {
            contact.setDisplayName(id);
        }

        return operations;
    }

    /**
     * Builds marker operations for several contacts and, when doExport is set, applies them in one
     * batch. With automatic export each contact goes through buildExportOperations with its name
     * updated; without it, contacts that still carry a display name lose it and only get their
     * markers deleted.
     */
    public static ArrayList<ContentProviderOperation> buildExportOperationsForContacts(List<LoadedPhoneContact> contacts, List<DBFriend> friends, boolean doExport) {

        // prepare contact operations
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (NetworkManager.getNetwork() != NetworkManager.Network.Facebook) {
            return operations;
        }

        if (MainApp.getPrefs().automaticExport()) {
            for (int i = 0; i < contacts.size(); i++) {
                operations.addAll(buildExportOperations(contacts.get(i), friends, true));
            }
        } else {
            final String synctitle = buildSyncTitle();
            for (int i = 0; i < contacts.size(); i++) {
                final String name = contacts.get(i).getDisplayName();
                if (name != null) {
                    contacts.get(i).setDisplayName(null);
                    long rawId = contacts.get(i).getDbContact().getRawId();
                    operations.add(buildDataDeleteOperation(rawId, synctitle));
                    operations.add(buildProfileDeleteOperation(rawId, synctitle));
                }
            }
        }

        // Display names were already changed while building, before the batch runs; a failed batch
        // is only logged, and the operations are returned either way.
        if (doExport && operations.size() > 0) {
            try {
                ContentProviderResult[] result = MainApp.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                int changedContacts = PhoneContactUtil.countResults(result);
                L.logDebug("Changed contacts: %d", changedContacts);
            } catch (Exception ex) {
                L.logException(ex);
            }
        }

        return operations;
    }

    /**
     * The marker label written to DATA6 and matched on read and delete, built from the active
     * network's shortcut in upper case.
     */
    private static final String buildSyncTitle() {
        return "CoSy - " + NetworkManager.getNetwork().getShortcut().toUpperCase();
    }

    private static ContentProviderOperation buildDataDeleteOperation(long rawId, String synctitle) {
        return buildDeleteOperation(ContactsContract.Data.CONTENT_URI, rawId, synctitle);
    }

    private static ContentProviderOperation buildProfileDeleteOperation(long rawId, String synctitle) {
        return buildDeleteOperation(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY), rawId, synctitle);
    }

    /**
     * Selects IM rows of one raw contact with DATA5 = -1 and DATA6 = the sync title; in the IM
     * data kind DATA5 is the protocol, -1 the custom protocol, and DATA6 the custom protocol
     * label.
     */
    private static ContentProviderOperation buildDeleteOperation(Uri uri, long rawId, String synctitle) {
        final String mimetype = "vnd.android.cursor.item/im";
        ContentProviderOperation.Builder deleteOperation = ContentProviderOperation.newDelete(uri);
        deleteOperation.withSelection(
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA5 + "=? AND " + ContactsContract.Data.DATA6 + "=?",
                new String[]{String.valueOf(rawId), mimetype, String.valueOf(-1), synctitle});
        return deleteOperation.build();
    }

    /**
     * Inserts an IM row on the raw contact with custom protocol -1, the sync title as protocol
     * label and the encrypted id as DATA1, which is the shape readContactDataCursor looks for.
     */
    private static ContentProviderOperation buildInsertOperation(long rawId, String synctitle, String idEncrypted) {
        final String mimetype = "vnd.android.cursor.item/im";
        ContentProviderOperation.Builder insertOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        insertOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        insertOperation.withValue(ContactsContract.Data.MIMETYPE, mimetype);
        insertOperation.withValue(ContactsContract.Data.DATA1, idEncrypted);
        insertOperation.withValue(ContactsContract.Data.DATA5, -1);
        insertOperation.withValue(ContactsContract.Data.DATA6, synctitle);
        return insertOperation.build();
    }

    /**
     * Wraps one contact's marker operations and the linked id in a ContactOperation, running it at
     * once when applyDirectly is set. Without automatic export or outside Facebook the operation
     * list is empty and the id null.
     */
    public static ContactOperation buildContactOperation(LoadedPhoneContact contact, DBFriend linked, boolean applyDirectly) {

        // prepare contact operations
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (!MainApp.getPrefs().automaticExport()) {
            return new ContactOperation(contact, operations, null);
        }
        if (NetworkManager.getNetwork() != NetworkManager.Network.Facebook) {
            return new ContactOperation(contact, operations, null);
        }

        final String synctitle = buildSyncTitle();

        long rawId = contact.getDbContact().getRawId();
        final String id = linked == null ? null : linked.getFacebookId();

        // The deletes are always added, so a null linked friend or a missing id yields an
        // operation that only removes the marker.
        operations.add(buildDataDeleteOperation(rawId, synctitle));
        operations.add(buildProfileDeleteOperation(rawId, synctitle));

        if (id != null) {
            final String idEncrypted = EncryptionUtil.encrypt(id, "my_iv", "ENCRYPTION_KEY_PLACEHOLDER");
            operations.add(buildInsertOperation(rawId, synctitle, idEncrypted));
        }

        ContactOperation contactOperation = new ContactOperation(contact, operations, id);
        if (applyDirectly) {
            contactOperation.execute();
        }
        return contactOperation;
    }

    /**
     * Returns the number of results, one per operation, or -1 when the batch throws; applyName
     * runs only after a successful batch.
     */
    public static int applyContactOperation(ContactOperation op) {
        int changed = -1;
        try {
            ContentProviderResult[] result = MainApp.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op.operations);
            op.applyName();
            changed = result.length;
        } catch (Exception ex) {
            L.logException(ex);
        }
        return changed;
    }

    /**
     * Merges all operations into one batch; applyName runs for every operation even when the batch
     * throws, and the return is -1 in that case.
     */
    public static int applyContactOperations(List<ContactOperation> ops) {
        int changed = -1;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ContactOperation op : ops) {
            operations.addAll(op.operations);
        }
        try {
            ContentProviderResult[] result = MainApp.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            changed = result.length;
        } catch (Exception ex) {
            L.logException(ex);
        }
        for (ContactOperation op : ops) {
            op.applyName();
        }
        return changed;
    }

    /**
     * Counts affected rows: the count of each update or delete plus one per insert that returned a
     * URI; a result with neither is logged as failed. Example: deletes removing 1 and 0 rows plus
     * one insert give 2. A null array gives 0.
     */
    public static int countResults(ContentProviderResult[] results) {
        int updates = 0;
        if (results != null) {
            for (ContentProviderResult result : results) {
                updates += result.count != null ? result.count : 0;
                if (result.uri != null) {
                    updates++;
                }
                if (result.count == null && result.uri == null) {
                    L.logError("An operation failed!");
                }
            }
        }
        return updates;
    }
}
