/*
 * Writes a bitmap into a phone contact's photo row through the Android contacts provider and
 * records the outcome on the stored contact. updateContactPhoto and updateContactPhotoFromFile
 * each get a bitmap and hand it to applyContactPhoto. The first uses the caller's bitmap, the
 * cached download or a fresh download; the second reads a DocumentFile. applyContactPhoto tints
 * and crops the bitmap, JPEG-encodes it, inserts or updates the Photo data row, hashes the photo
 * read back from the contact, and persists the contact. Failures go into the shared SimpleResult
 * and usually end the call early, so callers check result.isError() afterward.
 */
package com.michaelflisar.cosy.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.lumberjack.L;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class ContactsUtil {

    /**
     * With history enabled, the contact's current image is saved and the history trimmed before
     * anything is written. A history failure returns before the photo is touched.
     */
    public static void updateContactPhoto(SimpleResult result, DBPhoneContact contact, LoadedFriend loadedFriend, Bitmap loadedBitmap, Date date)
    {
        // Speichere das neue Bild im Storage...
        if (MainApp.getPrefs().enableHistory())
        {
            // create nomedia file!
            HistoryImageManager.createNomedia();
            HistoryImageManager.saveContactImage(contact, date, result);
            HistoryImageManager.trimHistory(contact);
            // The error check comes after trimHistory, so the trim runs whether or not the save
            // succeeded.
            if (result.isError())
            {
                result.wrapErrorMessage(MainApp.getInstance(), R.string.error_history_image_could_not_be_created);
                L.logError(result.getErrorMessage());
                return;
            }
        }

        if (loadedBitmap == null)
        {
            try {
                try {
                    loadedBitmap = GlideUtil.loadDownloadedContactBitmap(contact);
                } catch (ExecutionException e) {
                    // Only a missing cache file leads to a fresh download; any other cause is
                    // rethrown to the outer catch, which stores its message in result.
                    if (e.getCause() instanceof FileNotFoundException) {
                        // forceReload false keeps an existing file, and returnLoadedImage true
                        // makes download return an image even when the file is already on disk.
                        loadedBitmap = Downloader.download(result, loadedFriend.getFriend(), false, true);
                        if (result.isError()) {
                            L.logError(result.getErrorMessage());
                            return;
                        }
                    } else throw e;
                }
            } catch (Exception e) {
                result.setErrorMessage(e.getMessage());
                L.logException(e);
                return;
            }
        }

        applyContactPhoto(result, contact, loadedBitmap, date, false);
    }

    /**
     * Passes isFromFile true, so the contact's last input hash keeps its old value.
     */
    public static void updateContactPhotoFromFile(SimpleResult result, DBPhoneContact contact, DocumentFile file, Date date)
    {
        Bitmap loadedBitmap;

        try {
            loadedBitmap = GlideUtil.loadDocumentBitmap(file);
        } catch (Exception e) {
            result.setErrorMessage(e.getMessage());
            L.logException(e);
            return;
        }

        applyContactPhoto(result, contact, loadedBitmap, date, true);
    }

    private static void applyContactPhoto(SimpleResult result, DBPhoneContact contact, Bitmap loadedBitmap, Date date, boolean isFromFile)
    {
        // 1) apply color filter to image if necessary
        try {
            // applyTint may recycle the bitmap passed in, so only the returned one is used from
            // here on.
            loadedBitmap = ImageUtil.applyTint(loadedBitmap);
        } catch (Exception e) {
            result.setErrorMessage(e.getMessage());
            L.logException(e);
            return;
        }

        // 2) Bitmap into bytes
        byte[] loadedData = ImageUtil.getBitmapBytes(loadedBitmap, true);

        ContentValues values = new ContentValues();
        // getPhotoId gives -1 when the raw contact has no Photo row yet; together with a null
        // profile URI this is what selects insert over update.
        int photoId = getPhotoId(contact);
        String meProfileUri = contact.getMeProfileUri();

        // build Update/Insert command
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contact.getRawId());
        // Marks this row as the default photo of the aggregated contact.
        values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, loadedData);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

        // apply change -> return the inserted id for further updates on this item!
        int updated = -1;
        Uri newUri = null;
        // Example: a normal contact with photoId -1 and no profile URI is inserted; a contact with
        // an existing Photo row, or a placeholder that already has a profile URI, takes the update
        // branch.
        if (photoId < 0 && meProfileUri == null) {
            newUri = MainApp.getInstance().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        else
        {
            // Placeholder contacts are written through the Profile data directory, matched by
            // PhoneContactUtil's super-primary selection instead of a row id.
            if (contact.isPlaceholder())
            {
                updated = MainApp.getInstance().getContentResolver().update(
                        Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                        values,
                        PhoneContactUtil.buildSuperPrimarySelection(contact, PhoneContactUtil.PrimaryType.Primary),
                        null);
            }
            else
            {
                // Targets exactly the Photo row that getPhotoId found.
                String where = ContactsContract.Data._ID + " = " + photoId;
                updated = MainApp.getInstance().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, where, null);
            }
        }

        // After an insert a placeholder keeps the returned URI and a normal contact re-queries its
        // new row id. After an update a placeholder reads its URI from the profile's PHOTO_URI
        // column, while a normal contact keeps the id it had.
        if (newUri != null)
        {
            if (contact.isPlaceholder())
                meProfileUri = newUri.toString();
            else
                photoId = getPhotoId(contact);
        }
        else
        {
            if (contact.isPlaceholder())
                meProfileUri = getProfilePhotoUri();
        }

        if (MainApp.getPrefs().advancedDebugging())
        {
            L.logDebug("Contact image set - updated: %d, newUri: %s, photoId: %d, photoUri: %s", updated, newUri, photoId, meProfileUri);
        }

        // Only one identifier is stored, chosen by the placeholder flag.
        if (contact.isPlaceholder())
            contact.setMeProfileUri(meProfileUri);
        else
            contact.setPhotoId(photoId);

        try {
            // update hash for loaded bitmap -> we can't use the original path, since the image does not represent it anymore!
            Bitmap fullbitmap = GlideUtil.loadContactBitmap(contact, false);
            // Hashing with compress false matches how checkImage hashes the contact's current
            // photo, so an untouched photo hashes to the same value on the next check.
            String hash = ImageUtil.computeImageHash(fullbitmap, false, result);
            contact.setLastContactHash(hash);
        } catch (Exception e) {
            result.setErrorMessage(e.getMessage());
            L.logException(e);
            return;
        }

        // update other fields
        if (!isFromFile)
            contact.setLastInputHash(contact.getTempNewInputHash());  // only taken over if the image did not come from a file
        // The passed date, not the current time, becomes the last update time. The temporary input
        // hash is cleared in both paths before the contact is persisted.
        contact.setLastUpdateDate(date.getTime());
        contact.setTempNewInputHash(null);
        MainApp.getDatabase().persist(contact);
    }

    /**
     * Returns the _ID of the first Photo data row for the contact's raw id, or -1 when there is no
     * row or no _ID column. SQLite treats == as =.
     */
    private static int getPhotoId(DBPhoneContact contact)
    {
        int id = -1;
        String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + contact.getRawId() + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = MainApp.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
        int idIdx =  cursor.getColumnIndex(ContactsContract.Data._ID);
        if (cursor.moveToFirst() && idIdx >= 0)
            id = cursor.getInt(idIdx);
        cursor.close();
        return id;
    }

    /**
     * Reads PHOTO_URI from the first row of the device profile's data directory. It returns null
     * when there is no cursor, no row or no such column, and the cursor is closed in finally even
     * if reading throws.
     */
    private static String getProfilePhotoUri()
    {
        Uri profileUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        String[] columnsToProject = { ContactsContract.Data.PHOTO_URI };
        Cursor c = MainApp.getInstance().getContentResolver().query(profileUri, columnsToProject, null, null, null);
        if (c != null)
        {
            String photoUri = null;
            int uriIdx = c.getColumnIndex(ContactsContract.Data.PHOTO_URI);
            try
            {
                if (c.moveToFirst() && uriIdx >= 0)
                    photoUri = c.getString(uriIdx);
            } finally {
                c.close();
            }
            return photoUri;
        }
        return null;
    }
}
