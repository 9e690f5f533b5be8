/*
 * Reads and writes Facebook ids that are kept in an HTCData block inside Android contact notes
 * through the contacts provider. getHtcFacebookIds scans every note row and maps display names to
 * the id in its Facebook tag. writeFacebookIdToContact finds the note rows of one phone contact,
 * replaces, prepends or removes the block so it matches the friend linked in the app database, and
 * applies all updates as one batch.
 */
package com.michaelflisar.cosy.networks.fb;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.utils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTCUtil {

    // ---------------------------
    // Phone Contacts
    // ---------------------------

    public static HashMap<String, String> getHtcFacebookIds() {
        // Format der Notiz:
        // <HTCData><Facebook>id:<ID>/friendof:<ID></Facebook></HTCData>

        ContentResolver contentResolver = MainApp.getInstance().getContentResolver();
        // Keyed by display name, so when two contacts share a name the later row overwrites the
        // earlier id.
        HashMap<String, String> HTCIds = new HashMap<String, String>();

        // ---------------------------
        // read Contact-Data
        // ---------------------------

        String noteWhere = ContactsContract.Data.MIMETYPE + " = ?";
        String[] noteWhereParams = new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
        String[] mSearchNotesFrom = new String[]{ContactsContract.CommonDataKinds.Note.DISPLAY_NAME, ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Note.NOTE};
        // Queries every data row of the note type across all contacts.
        Cursor noteCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, mSearchNotesFrom, noteWhere, noteWhereParams, null);
        String mExternalId = null;
        while (noteCursor.moveToNext()) {
            try {

                mExternalId = null;

                // Note.NOTE is the DATA1 column, so this reads the note text.
                String data = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data.DATA1));
                if (data != null) {
                    if (data.startsWith("<HTCData>")) {
                        // The lazy group stops before an optional /friendof part, e.g.
                        // "<HTCData><Facebook>id:123/friendof:456</Facebook></HTCData>" yields
                        // "123"; every match in a note is stored.
                        String pattern = "<Facebook>id:(.*?)(/friendof.*)?</Facebook>";
                        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                        Matcher m = r.matcher(data);
                        while (m.find()) {
                            mExternalId = m.group(1);
                            String displayName = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                            HTCIds.put(displayName, mExternalId);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                L.logException(e);
                break;
            }

        }
        noteCursor.close();

        return HTCIds;
    }

    /**
     * True when the friend's database id equals the id linked to the phone contact.
     */
    static final boolean matchesFriendId(Long idFacebookFriend, LoadedFriend facebookFriend) { return facebookFriend.getFriend().getId() == idFacebookFriend; }

    // Writes the facebook id of the linked friend into the HTCData block of the contact's note
    public static boolean writeFacebookIdToContact(LoadedPhoneContact mContact, List<LoadedFriend> facebookFriends, String mMyId) {

        // A missing own id is written as "0" in the friendof part.
        if (mMyId == null || mMyId.isEmpty()) {
            mMyId = "0";
        }

        ContentResolver contentResolver = MainApp.getInstance().getContentResolver();
        boolean result = true;
        String mLocalId = String.valueOf(mContact.getDbContact().getPhoneId());
        String[] noteWhereParams = new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, mLocalId};
        Long idFacebookFriend = mContact.getDbContact().getFkLinkedFacebookContact();

        // The contact's phone id is matched against CONTACT_ID, so every note row of that contact
        // is visited.
        String noteWhere = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
        String[] mSearchNotesFrom = new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Note.DISPLAY_NAME, ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Note.NOTE};
        Cursor noteCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, mSearchNotesFrom, noteWhere, noteWhereParams, null);
        if (noteCursor.isBeforeFirst()) {

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            while (noteCursor.moveToNext()) {

                // #1 Check, ob Kontakt einen HTC Kommentar besitzt
                String data = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data.DATA1));
                String pattern = "<HTCData>";

                // prüfe vorherigen Block
                // HTCData Tag
                String existingFacebookHTCData = null;
                if (data != null && data.contains(pattern)) {
                    // suche nach: <HTCData><Facebook>id:<ID>/friendof:<ID></Facebook></HTCData>
                    pattern = "<HTCData>(.*)</HTCData>";
                    Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                    Matcher m = r.matcher(data);
                    if (m.find()) {
                        existingFacebookHTCData = m.group(0);
                    }
                }

                // setze neue Daten
                String newFacebookHTCData = null;
                if (idFacebookFriend != null) {
                    // The new block pairs the linked friend's Facebook id with the own id, e.g.
                    // id:123/friendof:456.
                    LoadedFriend facebookFriend = SearchUtil.find(facebookFriends, friend -> matchesFriendId(idFacebookFriend, friend));
                    newFacebookHTCData = "<HTCData><Facebook>id:" + facebookFriend.getFriend().getFacebookId() + "/friendof:" + mMyId + "</Facebook></HTCData>";
                }
                // Three cases update the note: an old and a new block means the old one is
                // replaced; only a new block means it is put before the note text; only an old
                // block, when no friend is linked anymore, means it is replaced with "" and so
                // removed.
                if (existingFacebookHTCData != null || newFacebookHTCData != null) {
                    if (newFacebookHTCData == null) newFacebookHTCData = "";
                    if (data == null) data = "";
                    String newData;
                    if (existingFacebookHTCData != null) {
                        newData = data.replace(existingFacebookHTCData, newFacebookHTCData);
                    } else {
                        newData = newFacebookHTCData + data;
                    }

                    // Each update targets the single note row by its _ID.
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID + " = ?", new String[]{noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data._ID))})
                        .withValue(ContactsContract.Data.DATA1, newData)
                        .build());
                }
            }
            noteCursor.close();

            // False is also returned when no row needed an update.
            if (ops.size() > 0) {
                try {
                    // All updates go to the provider in one applyBatch call; a remote or operation
                    // failure is logged and returns false.
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    L.logException(e);
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            L.logError("Kontakt ID nicht gefunden!");
            result = false;
        }
        return result;
    }
}
