/*
 * Keeps a per-contact history of contact photos as PNG files in a user-chosen document folder.
 * saveHistory drives the flow: it optionally ensures a .nomedia file and saves the current photo
 * under a timestamped name. It then updates the contact photo from the source file and trims that
 * contact's history to the configured count. Names begin with the network prefix, the contact id
 * and an underscore, so filtering by prefix finds a contact's files and sorting by name orders
 * them by time. The folder is resolved lazily once and kept in static fields until reset.
 */
package com.michaelflisar.cosy.history;

import android.graphics.Bitmap;
import android.support.v4.provider.DocumentFile;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.classes.exceptions.NoImageException;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.utils.ContactsUtil;
import com.michaelflisar.cosy.utils.StorageUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.interfaces.IPredicate;
import com.michaelflisar.swissarmy.utils.Filter;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class HistoryImageManager
{
    private static boolean initialized = false;
    private static DocumentFile historyFolder = null;
    /**
     * Fixed-width, year-first pattern, so sorting names as strings sorts by time; milliseconds
     * make two saves in the same second get different names.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    public static void createNomedia()
    {
        DocumentFile history = getHistoryFolder();
        // Without a history folder there is nothing to create; saving the image reports that.
        DocumentFile file = history == null || StorageUtil.hasChildNamed(history, ".nomedia") ? null : history.createFile("application/octet-stream", ".nomedia");
        // A file only counts as created if it exists afterwards.
        file = file == null ? null : file.exists() ? file : null;
        if (file != null)
            L.logDebug("New nomedia file created!");
    }

    public static String getHistoryPath()
    {
        return MainApp.getPrefs().pathHistory();
    }

    /**
     * Tri-state result: true when saved, false when the contact has no image (a NoImageException
     * or FileNotFoundException cause, or a null bitmap), null on any other failure, with the error
     * stored in result.
     */
    public static Boolean saveContactImage(final DBPhoneContact contact, final Date date, SimpleResult result)
    {
        result.reset();
        try
        {
            Bitmap bitmap;
            try
            {
                // false selects the GlideContactsImageLoader path of loadContactBitmap.
                bitmap = GlideUtil.loadContactBitmap(contact, false);
            }
            catch (ExecutionException ex)
            {
                if (ex.getCause() instanceof NoImageException)
                    return false;
                else if (ex.getCause() instanceof FileNotFoundException)
                    return false;
                // Other failures are rethrown, caught by the outer catch and recorded in result.
                throw ex;
            }
            if (bitmap == null)
                return false;
            String fileName = buildFileName(contact, date);
            DocumentFile folder = getHistoryFolder();
            if (folder == null)
                throw new Exception("History folder does not exist!");
            DocumentFile file = folder.createFile("application/octet-stream", fileName);
            if (file == null || !file.exists())
                throw new Exception("History file could not be created!");
            OutputStream out = MainApp.getInstance().getContentResolver().openOutputStream(file.getUri());
            try {
                // PNG is lossless, so the quality value 100 has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the stream is released even when compress throws.
                out.close();
            }
            return true;
        }
        catch (Exception ex)
        {
            L.logException(ex);
            result.setError(ex);
        }
        return null;
    }

    /**
     * Keeps the newest imageHistoryCount files. The list is newest first, so removing from the end
     * deletes the oldest: with 7 files and a count of 5, the two oldest are deleted.
     */
    public static void trimHistory(DBPhoneContact contact)
    {
        List<DocumentFile> files = listHistoryFiles(contact, true);
        int count = MainApp.getPrefs().imageHistoryCount();
        while (files.size() > count)
        {
            boolean deleted = files.get(files.size() - 1).delete();
            L.logDebug("History Bild gel\u00f6scht: %s | %b", files.get(files.size() - 1).getName(), deleted);
            // Removed from the list even if delete failed, so the loop always ends.
            files.remove(files.size() - 1);
        }
    }

    public static List<DocumentFile> listHistoryFiles(final DBPhoneContact contact, boolean order_desc)
    {
        DocumentFile folder = getHistoryFolder();
        List<DocumentFile> allFiles = StorageUtil.listFiles(folder);
        // The trailing underscore keeps contacts apart: prefix "1_" does not match a file of
        // contact 12, which starts "12_".
        final String prefix = getFilePrefix(contact);
        ArrayList<DocumentFile> files = Filter.filter(allFiles, new IPredicate<DocumentFile>()
        {
            @Override
            public boolean matches(DocumentFile documentFile)
            {
                return HistoryImageManager.matchesPrefix(prefix, documentFile);
            }
        });
        // Files share the prefix, so name order is timestamp order, oldest first.
        Collections.sort(files, new Comparator<DocumentFile>()
        {
            @Override
            public int compare(DocumentFile lhs, DocumentFile rhs)
            {
                return compareFileNames(lhs, rhs);
            }
        });
        if (order_desc)
            Collections.reverse(files);
        return files;
    }

    final static boolean matchesPrefix(String prefix, DocumentFile file)
    {
        // Null-safe, so the comparator later can call getName() without checks.
        return file != null && file.getName() != null && file.getName().startsWith(prefix);
    }

    final static int compareFileNames(DocumentFile lhs, DocumentFile rhs)
    {
        return lhs.getName().compareTo(rhs.getName());
    }

    public static void saveHistory(SimpleResult result, final DBPhoneContact contact, DocumentFile sourceFile, boolean saveImage)
    {
        if (saveImage)
        {
            createNomedia();

            HistoryImageManager.saveContactImage(contact, new Date(), result);
            // Only an error stops the flow before the photo is updated; a false result (no image
            // to save) is not an error and continues.
            if (result.isError())
            {
                result.wrapErrorMessage(MainApp.getInstance(), R.string.error_history_image_could_not_be_created);
                L.logError(result.getErrorMessage());
                return;
            }
        }

        // update photo in contact
        ContactsUtil.updateContactPhotoFromFile(result, contact, sourceFile, new Date());
        // trimmed only after the photo update: the chosen image may be one that trimming deletes
        if (saveImage)
            HistoryImageManager.trimHistory(contact);
        // result may hold an error from updateContactPhotoFromFile; it is only logged here and
        // left for the caller to read.
        if (result.isError())
            L.logDebug(result.getErrorMessage());
    }

    public static void reset()
    {
        // Clearing both fields makes the next getHistoryFolder read the path preference again, for
        // example after it changed.
        initialized = false;
        historyFolder = null;
    }

    public static DocumentFile getHistoryFolder()
    {
        // Resolution is tried once: if it fails, initialized is still set and null is returned
        // until reset is called.
        if (!initialized && historyFolder == null)
        {
            try
            {
                historyFolder = StorageUtil.fromUri(MainApp.getPrefs().pathHistory());
            }
            catch (Exception ex)
            {
                L.logException(ex);
            }
        }
        initialized = true;
        return historyFolder;
    }

    public static String getFilePrefix(DBPhoneContact contact)
    {
        return NetworkManager.getNetwork().getShortcutPrefix() + String.valueOf(contact.getId()) + "_";
    }

    public static String buildFileName(DBPhoneContact contact, Date date)
    {
        // Same start as getFilePrefix, then the 18-character timestamp, an underscore, the contact
        // name and ".png"; the fixed part before the name is what listing and sorting depend on.
        return NetworkManager.getNetwork().getShortcutPrefix() + String.valueOf(contact.getId()) + "_" + dateFormat.format(date) + "_" + contact.getName() + ".png";
    }
}
