/*
 * Feeds contact photos to Glide as input streams for DBPhoneContact models. For the placeholder
 * contact, getResourceFetcher picks a ProfileDataFetcher that opens the contact's photo Uri. For
 * any other contact it picks a ContactDataFetcher keyed by the contact's phone id, which opens
 * either the thumbnail or the full display photo through ContactsContract. The first constructor
 * call queries the provider's maximum photo and thumbnail dimensions once, under a class lock, and
 * these static sizes and the static thumbnailOnly flag are shared by all instances. Fetchers throw
 * when no stream opens, so a missing photo becomes a load failure.
 */
package com.michaelflisar.cosy.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.exceptions.NoImageException;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.lumberjack.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GlideContactsImageLoader implements StreamModelLoader<DBPhoneContact> {

    /**
     * Volatile so the unlocked check in the constructor sees a value set on another thread;
     * initPhotoSizes checks it again under the lock.
     */
    private static volatile boolean initialized = false;

    private Context context;
    /**
     * Defaults used until initPhotoSizes reads the provider's values.
     */
    private static int photoSize = 96;
    private static int thumbnailSize = 96;
    /**
     * Static, so each new loader overwrites it for every instance, including loaders made earlier.
     */
    private static boolean thumbnailOnly = false;


    public GlideContactsImageLoader(Context context, boolean thumbnailOnly) {
        this.context = context;
        GlideContactsImageLoader.thumbnailOnly = thumbnailOnly;

        // Set THUMBNAIL and normal image size
        if (!initialized) {
            initPhotoSizes(context);
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DBPhoneContact contact, int width, int height) {
        if (contact.isPlaceholder()) {
            // Contact ME
            return new ProfileDataFetcher(context, contact.getPhotoUri(false));
        } else {
            // Contact is not ME => Simple query
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getPhoneId() + "");
            // With thumbnailSize 96, a 96 px request gives true and a 97 px request gives false;
            // thumbnailOnly always gives true.
            boolean thumbnail = thumbnailOnly || width <= thumbnailSize;
            if (thumbnailOnly) {
                // skips any further photo size lookup
                initialized = true;
            }
            return new ContactDataFetcher(uri, thumbnail, context);
        }
    }

    /**
     * get max photo size and thumbnail photo size
     */
    public static void initPhotoSizes(Context context) {
        // Locks on the class so two threads cannot both run the query; the second one finds
        // initialized set and returns.
        synchronized (GlideContactsImageLoader.class) {
            if (initialized)
                return;

            Uri photoUri = ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI;
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[]{
                            ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM,
                            ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM},
                    null, null, null);
            try {
                // Column 0 is the display maximum and column 1 the thumbnail maximum, following
                // the order in the projection.
                cursor.moveToFirst();
                photoSize = cursor.getInt(0);
                thumbnailSize = cursor.getInt(1);
                initialized = true;
                L.logInfo("Contacts photo size initialized. Photo = %d Thumbnails = %d", photoSize, thumbnailSize);
            } finally {
                // Closes the cursor even when reading fails; in that case initialized stays false,
                // so a later constructor call queries again.
                cursor.close();
            }
        }
    }

    static class ContactDataFetcher implements DataFetcher<InputStream> {

        private Uri uri;
        private boolean thumbnail;
        private boolean cancelled;
        private Context context;
        private InputStream stream;

        public ContactDataFetcher(Uri uri, boolean thumbnail, Context context) {
            this.uri = uri;
            this.thumbnail = thumbnail;
            this.context = context;
        }

        @Override
        public InputStream loadData(Priority priority) throws NoImageException {
            L.logIf(MainApp.getPrefs().advancedDebugging()).log("load contact photo for %s. Thumbnail = %b", uri, thumbnail);
            InputStream is = null;
            // A cancelled fetch or a null uri leaves is null, which ends in NoImageException
            // below.
            if (uri != null && !cancelled) {
                // The two-argument call returns the thumbnail, while passing true asks for the
                // high resolution display photo.
                if (thumbnail) {
                    is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                } else {
                    is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);
                }
            }
            L.logIf(is == null && MainApp.getPrefs().advancedDebugging()).log("load contact photo for %s. Thumbnail = %b => STREAM = null | cancelled: %b", uri, thumbnail, cancelled);
            if (is == null)
                throw new NoImageException();
            // Kept so cleanup can close it once Glide is done with the stream.
            stream = is;
            return is;
        }

        @Override
        public String getId() {
            // Appends the thumbnail flag, so the two sizes of one contact get separate ids, such
            // as the contact uri followed by _thumbnailtrue.
            return uri.toString() + "_thumbnail" + thumbnail;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    L.logWarning(e);
                }
            }
        }

        @Override
        public void cancel() {
            // Takes effect only if set before loadData checks the flag; a stream that is already
            // opening is not stopped.
            cancelled = true;
        }
    }

    static class ProfileDataFetcher extends StreamLocalUriFetcher {

        public ProfileDataFetcher(Context context, Uri uri) {
            super(context, uri);
        }

        @Override
        protected InputStream loadResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
            // A null stream from the parent becomes a FileNotFoundException so Glide treats the
            // profile photo as missing.
            InputStream is = super.loadResource(uri, contentResolver);
            L.logIf(is == null && MainApp.getPrefs().advancedDebugging()).log("load profile photo => STREAM = null");
            if (is == null)
                throw new FileNotFoundException();
            return is;
        }
    }
}
