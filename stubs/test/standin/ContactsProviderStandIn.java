// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric lacks.
// A ContentProvider over an in-memory SQLite database that answers the queries and writes the app makes of
// ContactsContract (PhoneContactUtil, ContactsUtil, HTCUtil, UpdaterUtil, GlideContactsImageLoader and the photo
// URIs of DBPhoneContactEntrySpec) the way Android's provider answers them, in plain working form:
//  - raw_contacts (with account_type, account_name, data_set), data rows of any mimetype, and contacts aggregated
//    1:1 per raw contact (lookup key, display name from the best name row, photo_id / photo_file_id / photo_uri
//    of the super-primary, else primary, else first photo row, has_phone_number);
//  - the Data view joins data + raw_contacts + contacts columns; selection/selectionArgs run as SQL WHERE on the
//    view, the sort order is the SQL ORDER BY (so a "limit N offset M" tail works), ?limit=N is honoured;
//  - the profile ("me"): profile, profile/data, profile/raw_contacts[/#[/data]], profile/display_photo; its rows
//    take ids >= ContactsContract.Profile.MIN_ID. Directory URIs (contacts, raw_contacts, data) leave the profile
//    out, as on Android; id URIs (data/#, contacts/#/photo, display_photo/#, ...) reach either; a data insert whose
//    raw_contact_id is a profile id goes to the profile;
//  - writes on data (insert, update, delete; also from applyBatch with back references, in one transaction) bump
//    data_version and the raw contact's version, keep is_primary / is_super_primary exclusive as Android does,
//    give every stored photo (data15) a display-photo file id (data14), and re-aggregate the contact. An update
//    ignores _id, raw_contact_id and mimetype in its values, as Android's does;
//  - photos: query contacts/#/photo (the photo data row), openAssetFile on contacts/#/photo, contacts/#/display_photo,
//    raw_contacts/#/display_photo, display_photo/#, profile/display_photo and data/# (a photo row), and
//    photo_dimensions (96 / 720). Unlike Android, the stored bytes are served as written for thumbnail and display
//    photo alike (Android re-encodes both sizes).
// Raw contact deletes remove rows at once (as for a sync adapter). Seeded by ContactsSeed from a text file.
package standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.DisplayNameSources;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class ContactsProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;
    /**
     * Both sizes are fixed here; Android's provider takes them from the device's configuration, so
     * its display size can differ from 720.
     */
    public static final int THUMBNAIL_MAX_DIM = 96;
    public static final int DISPLAY_MAX_DIM = 720;

    private static final long MIN_ID = ContactsContract.Profile.MIN_ID;
    private static final String PHOTO_TYPE = Photo.CONTENT_ITEM_TYPE;

    /** Registers the provider for com.android.contacts in Robolectric and loads the seed file (null: empty). */
    public static void install(File seed) throws IOException {
        ContactsProviderStandIn provider = Robolectric.setupContentProvider(ContactsProviderStandIn.class, AUTHORITY);
        if (seed != null) {
            ContactsSeed.load(seed, provider);
        }
    }

    // ------------------------------------------------------------------------------------------
    // URIs
    // ------------------------------------------------------------------------------------------

    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_ID_DATA = 3, CONTACTS_ID_PHOTO = 4,
            CONTACTS_ID_DISPLAY_PHOTO = 5, CONTACTS_LOOKUP = 6, CONTACTS_LOOKUP_ID = 7,
            RAW_CONTACTS = 10, RAW_CONTACTS_ID = 11, RAW_CONTACTS_ID_DATA = 12, RAW_CONTACTS_ID_DISPLAY_PHOTO = 13,
            DATA = 20, DATA_ID = 21, DISPLAY_PHOTO_ID = 30, PHOTO_DIMENSIONS = 31,
            PROFILE = 40, PROFILE_DATA = 41, PROFILE_RAW_CONTACTS = 42, PROFILE_RAW_CONTACTS_ID = 43,
            PROFILE_RAW_CONTACTS_ID_DATA = 44, PROFILE_DISPLAY_PHOTO = 45;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACTS_ID_DATA);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/display_photo", CONTACTS_ID_DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#/data", RAW_CONTACTS_ID_DATA);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#/display_photo", RAW_CONTACTS_ID_DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "display_photo/#", DISPLAY_PHOTO_ID);
        MATCHER.addURI(AUTHORITY, "photo_dimensions", PHOTO_DIMENSIONS);
        MATCHER.addURI(AUTHORITY, "profile", PROFILE);
        MATCHER.addURI(AUTHORITY, "profile/data", PROFILE_DATA);
        MATCHER.addURI(AUTHORITY, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "profile/raw_contacts/#", PROFILE_RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "profile/raw_contacts/#/data", PROFILE_RAW_CONTACTS_ID_DATA);
        MATCHER.addURI(AUTHORITY, "profile/display_photo", PROFILE_DISPLAY_PHOTO);
    }

    // ------------------------------------------------------------------------------------------
    // Schema: tables plus the three views the URIs read
    // ------------------------------------------------------------------------------------------

    private static final String URI_BASE = "content://" + AUTHORITY + "/";

    private static String photoUriSql(String c) {
        return "CASE WHEN " + c + ".photo_file_id IS NULL THEN (CASE WHEN " + c + ".photo_id IS NULL OR " + c
                + ".photo_id = 0 THEN NULL ELSE '" + URI_BASE + "contacts/' || " + c + "._id || '/photo' END)"
                + " ELSE '" + URI_BASE + "display_photo/' || " + c + ".photo_file_id END";
    }

    private static String photoThumbUriSql(String c) {
        return "CASE WHEN " + c + ".photo_id IS NULL OR " + c + ".photo_id = 0 THEN NULL ELSE '" + URI_BASE
                + "contacts/' || " + c + "._id || '/photo' END";
    }

    private static final String ACCOUNT_TYPE_AND_DATA_SET_SQL =
            "CASE WHEN r.data_set IS NULL THEN r.account_type ELSE r.account_type || '/' || r.data_set END";

    private static String[] schema() {
        StringBuilder dataCols = new StringBuilder();
        StringBuilder dataSel = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataCols.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            dataSel.append(", d.data").append(i).append(" AS data").append(i);
        }
        for (int i = 1; i <= 4; i++) {
            dataCols.append(", data_sync").append(i).append(" TEXT");
            dataSel.append(", d.data_sync").append(i).append(" AS data_sync").append(i);
        }
        String contactCols = "c.lookup AS lookup, c.display_name AS display_name, c.display_name_alt AS display_name_alt, "
                + "c.display_name_source AS display_name_source, c.photo_id AS photo_id, c.photo_file_id AS photo_file_id, "
                + photoUriSql("c") + " AS photo_uri, " + photoThumbUriSql("c") + " AS photo_thumb_uri, "
                + "c.starred AS starred, c.has_phone_number AS has_phone_number, 1 AS in_visible_group, "
                + "c.contact_last_updated_timestamp AS contact_last_updated_timestamp";
        String rawCols = "r.account_name AS account_name, r.account_type AS account_type, r.data_set AS data_set, "
                + ACCOUNT_TYPE_AND_DATA_SET_SQL + " AS account_type_and_data_set, r.sourceid AS sourceid, "
                + "r.version AS version, r.dirty AS dirty, (r._id >= " + MIN_ID + ") AS raw_contact_is_user_profile";
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, name_raw_contact_id INTEGER, lookup TEXT, "
                        + "display_name TEXT, display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0, "
                        + "photo_id INTEGER, photo_file_id INTEGER, starred INTEGER NOT NULL DEFAULT 0, "
                        + "has_phone_number INTEGER NOT NULL DEFAULT 0, contact_last_updated_timestamp INTEGER)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, "
                        + "account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, "
                        + "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, "
                        + "starred INTEGER NOT NULL DEFAULT 0, display_name TEXT, display_name_alt TEXT, "
                        + "display_name_source INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, "
                        + "data_version INTEGER NOT NULL DEFAULT 0, is_primary INTEGER NOT NULL DEFAULT 0, "
                        + "is_super_primary INTEGER NOT NULL DEFAULT 0, is_read_only INTEGER NOT NULL DEFAULT 0"
                        + dataCols + ")",
                "CREATE TABLE photo_files (_id INTEGER PRIMARY KEY, bytes BLOB)",
                "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, r.contact_id AS contact_id, "
                        + "d.mimetype AS mimetype, d.data_version AS data_version, d.is_primary AS is_primary, "
                        + "d.is_super_primary AS is_super_primary, d.is_read_only AS is_read_only" + dataSel + ", "
                        + rawCols + ", " + contactCols
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id",
                "CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id, " + rawCols + ", "
                        + "r.deleted AS deleted, r.starred AS starred, r.display_name AS display_name, "
                        + "r.display_name_alt AS display_name_alt, r.display_name_source AS display_name_source, "
                        + "r.sync1 AS sync1, r.sync2 AS sync2, r.sync3 AS sync3, r.sync4 AS sync4 FROM raw_contacts r",
                "CREATE VIEW view_contacts AS SELECT c._id AS _id, c.name_raw_contact_id AS name_raw_contact_id, "
                        + contactCols + ", (c._id >= " + MIN_ID + ") AS is_user_profile FROM contacts c",
        };
    }

    private SQLiteOpenHelper helper;
    private final Map<String, Long> sequences = new HashMap<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Ids are never reused (AUTOINCREMENT, as on Android); the profile has its own id space from MIN_ID on. */
    private synchronized long nextId(String table, boolean profile) {
        String key = table + (profile ? "/profile" : "");
        long last = sequences.containsKey(key) ? sequences.get(key) : (profile ? MIN_ID : 0);
        sequences.put(key, last + 1);
        return last + 1;
    }

    private static boolean isProfileId(long id) {
        return id >= MIN_ID;
    }

    // ------------------------------------------------------------------------------------------
    // Query
    // ------------------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String limit = uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY);
        int match = MATCHER.match(uri);
        Cursor c;
        switch (match) {
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID: {
                String lookup = uri.getPathSegments().get(2);
                if (uri.getPathSegments().size() > 3) {
                    c = select("view_contacts", projection, "_id = ? AND lookup = ?",
                            new String[]{uri.getPathSegments().get(3), lookup}, selection, selectionArgs, sortOrder, limit);
                    if (c.getCount() > 0) {
                        break;
                    }
                    c.close();
                }
                c = select("view_contacts", projection, "lookup = ?", new String[]{lookup}, selection, selectionArgs, sortOrder, limit);
                break;
            }
            case PHOTO_DIMENSIONS: {
                String[] cols = projection != null ? projection
                        : new String[]{ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM, ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM};
                MatrixCursor m = new MatrixCursor(cols, 1);
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    if (ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM.equals(cols[i])) {
                        row[i] = DISPLAY_MAX_DIM;
                    } else if (ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM.equals(cols[i])) {
                        row[i] = THUMBNAIL_MAX_DIM;
                    } else {
                        throw new IllegalArgumentException("Invalid column " + cols[i]);
                    }
                }
                m.addRow(row);
                c = m;
                break;
            }
            default:
                String view = match == CONTACTS || match == PROFILE || match == CONTACTS_ID ? "view_contacts"
                        : match == RAW_CONTACTS || match == PROFILE_RAW_CONTACTS || match == RAW_CONTACTS_ID
                        || match == PROFILE_RAW_CONTACTS_ID ? "view_raw_contacts" : "view_data";
                c = select(view, projection, rows(uri, match), rowArgs(uri, match), selection, selectionArgs, sortOrder, limit);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * The rows (contacts, raw contacts or data, as the URI's view or table holds them) that a URI names, as the fixed
     * part of a WHERE clause; its "?", where it has one, is the URI's id (rowArgs).
     */
    private static String rows(Uri uri, int match) {
        switch (match) {
            case CONTACTS:
            case RAW_CONTACTS:
                return "_id < " + MIN_ID;
            case PROFILE:
            case PROFILE_RAW_CONTACTS:
                return "_id >= " + MIN_ID;
            case CONTACTS_ID:
            case RAW_CONTACTS_ID:
            case DATA_ID:
                return "_id = ?";
            case PROFILE_RAW_CONTACTS_ID:
                return "_id = ? AND _id >= " + MIN_ID;
            case CONTACTS_ID_DATA:
                return "contact_id = ?";
            case CONTACTS_ID_PHOTO:
                return "_id = (SELECT photo_id FROM contacts WHERE _id = ?)";
            case RAW_CONTACTS_ID_DATA:
                return "raw_contact_id = ?";
            case PROFILE_RAW_CONTACTS_ID_DATA:
                return "raw_contact_id = ? AND raw_contact_id >= " + MIN_ID;
            case DATA:
                return "raw_contact_id < " + MIN_ID;
            case PROFILE_DATA:
                return "raw_contact_id >= " + MIN_ID;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /** The argument of rows(uri, match): the id in the URI's path (its third segment under "profile/", else its second). */
    private static String[] rowArgs(Uri uri, int match) {
        return rows(uri, match).contains("?") ? idArg(uri, match >= PROFILE ? 2 : 1) : null;
    }

    private static String[] idArg(Uri uri, int segment) {
        return new String[]{String.valueOf(Long.parseLong(uri.getPathSegments().get(segment)))};
    }

    private static String where(String fixed, String selection) {
        return selection == null || selection.trim().isEmpty() ? fixed : "(" + fixed + ") AND (" + selection + ")";
    }

    private static String[] args(String[] fixedArgs, String[] selectionArgs) {
        List<String> all = new ArrayList<>();
        if (fixedArgs != null) {
            for (String a : fixedArgs) all.add(a);
        }
        if (selectionArgs != null) {
            for (String a : selectionArgs) all.add(a);
        }
        return all.toArray(new String[0]);
    }

    private Cursor select(String view, String[] projection, String fixed, String[] fixedArgs, String selection,
                          String[] selectionArgs, String sortOrder, String limit) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : String.join(", ", projection));
        sql.append(" FROM ").append(view).append(" WHERE ").append(where(fixed, selection));
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(Integer.parseInt(limit));
        }
        return db().rawQuery(sql.toString(), args(fixedArgs, selectionArgs));
    }

    // ------------------------------------------------------------------------------------------
    // Writes
    // ------------------------------------------------------------------------------------------

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        synchronized (this) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                ContentProviderResult[] results = super.applyBatch(operations);
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id = inTransaction(() -> {
            switch (match) {
                case RAW_CONTACTS:
                case PROFILE_RAW_CONTACTS:
                    return insertRawContact(values, match == PROFILE_RAW_CONTACTS);
                case DATA:
                case PROFILE_DATA:
                    return insertData(values);
                case RAW_CONTACTS_ID_DATA:
                case PROFILE_RAW_CONTACTS_ID_DATA: {
                    ContentValues v = new ContentValues(values);
                    v.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rowArgs(uri, match)[0]));
                    return insertData(v);
                }
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        });
        notifyChange(1);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return notifyChange(inTransaction(() -> {
            switch (match) {
                case DATA:
                case PROFILE_DATA:
                case DATA_ID:
                    return updateData(values, where(rows(uri, match), selection), args(rowArgs(uri, match), selectionArgs));
                case RAW_CONTACTS:
                case PROFILE_RAW_CONTACTS:
                case RAW_CONTACTS_ID:
                case PROFILE_RAW_CONTACTS_ID:
                    return updateRawContacts(values, where(rows(uri, match), selection), args(rowArgs(uri, match), selectionArgs));
                // Only data and raw contact URIs take updates in this stub; contacts and
                // contacts/# throw UnsupportedOperationException here, whereas Android accepts
                // updates there for contact options such as starred.
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return notifyChange(inTransaction(() -> {
            switch (match) {
                case DATA:
                case PROFILE_DATA:
                case DATA_ID:
                case RAW_CONTACTS_ID_DATA:
                    return deleteData(where(rows(uri, match), selection), args(rowArgs(uri, match), selectionArgs));
                case RAW_CONTACTS:
                case PROFILE_RAW_CONTACTS:
                case RAW_CONTACTS_ID:
                case PROFILE_RAW_CONTACTS_ID:
                case CONTACTS_ID: // the contact's raw contacts
                    return deleteRawContacts(where(match == CONTACTS_ID ? "contact_id = ?" : rows(uri, match), selection),
                            args(rowArgs(uri, match), selectionArgs));
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }));
    }

    /** Runs the work in one transaction (rolled back when it throws). */
    private <T> T inTransaction(Supplier<T> work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            T result = work.get();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Tells the observers of the contacts when {@code count} rows changed; returns {@code count}. */
    private int notifyChange(int count) {
        if (count > 0) {
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        }
        return count;
    }

    private long insertRawContact(ContentValues values, boolean profile) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove(ContactsContract.RawContacts._ID);
        v.remove(ContactsContract.RawContacts.CONTACT_ID);
        boolean hasName = v.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME) != null;
        boolean hasType = v.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE) != null;
        if (hasName != hasType) {
            throw new IllegalArgumentException("Must specify both or neither of ACCOUNT_NAME and ACCOUNT_TYPE");
        }
        long rawId = nextId("raw_contacts", profile);
        long contactId = nextId("contacts", profile);
        ContentValues contact = new ContentValues();
        contact.put("_id", contactId);
        contact.put("name_raw_contact_id", rawId);
        db().insertOrThrow("contacts", null, contact);
        v.put("_id", rawId);
        v.put("contact_id", contactId);
        db().insertOrThrow("raw_contacts", null, v);
        aggregate(rawId);
        return rawId;
    }

    private int updateRawContacts(ContentValues values, String where, String[] args) {
        ContentValues v = new ContentValues(values);
        v.remove(ContactsContract.RawContacts._ID);
        v.remove(ContactsContract.RawContacts.CONTACT_ID);
        List<Long> ids = longs("SELECT _id FROM raw_contacts WHERE " + where, args);
        for (long id : ids) {
            if (v.size() > 0) {
                db().update("raw_contacts", v, "_id = ?", new String[]{String.valueOf(id)});
            }
            touchRawContact(id);
            aggregate(id);
        }
        return ids.size();
    }

    private int deleteRawContacts(String where, String[] args) {
        List<Long> ids = longs("SELECT _id FROM raw_contacts WHERE " + where, args);
        for (long id : ids) {
            String[] a = {String.valueOf(id)};
            db().delete("photo_files", "_id IN (SELECT data14 FROM data WHERE raw_contact_id = ? AND data14 IS NOT NULL)", a);
            db().delete("data", "raw_contact_id = ?", a);
            db().delete("contacts", "_id IN (SELECT contact_id FROM raw_contacts WHERE _id = ?)", a);
            db().delete("raw_contacts", "_id = ?", a);
        }
        return ids.size();
    }

    private long insertData(ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.remove(ContactsContract.Data._ID);
        Long rawId = v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        String mimetype = v.getAsString(ContactsContract.Data.MIMETYPE);
        if (rawId == null) {
            throw new IllegalArgumentException(ContactsContract.Data.RAW_CONTACT_ID + " is required");
        }
        if (mimetype == null) {
            throw new IllegalArgumentException(ContactsContract.Data.MIMETYPE + " is required");
        }
        if (longs("SELECT _id FROM raw_contacts WHERE _id = ?", new String[]{String.valueOf(rawId)}).isEmpty()) {
            throw new IllegalArgumentException("Raw contact " + rawId + " does not exist");
        }
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            completeStructuredName(v);
        }
        if (PHOTO_TYPE.equals(mimetype) && v.containsKey(Photo.PHOTO)) {
            storePhotoFile(v, isProfileId(rawId));
        }
        long id = nextId("data", isProfileId(rawId));
        v.put("_id", id);
        v.put(ContactsContract.Data.DATA_VERSION, 0);
        db().insertOrThrow("data", null, v);
        applyPrimaryFlags(id, rawId, mimetype, values);
        touchRawContact(rawId);
        aggregate(rawId);
        return id;
    }

    private int updateData(ContentValues values, String where, String[] args) {
        ContentValues v = new ContentValues(values);
        // As on Android: a data row keeps its id, raw contact and mimetype.
        v.remove(ContactsContract.Data._ID);
        v.remove(ContactsContract.Data.RAW_CONTACT_ID);
        v.remove(ContactsContract.Data.MIMETYPE);
        v.remove(ContactsContract.Data.DATA_VERSION);
        List<Object[]> rows = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT _id, raw_contact_id, mimetype FROM view_data WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                rows.add(new Object[]{c.getLong(0), c.getLong(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        Set<Long> rawIds = new LinkedHashSet<>();
        for (Object[] row : rows) {
            long id = (Long) row[0];
            long rawId = (Long) row[1];
            String mimetype = (String) row[2];
            ContentValues rowValues = new ContentValues(v);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                completeStructuredName(rowValues);
            }
            if (PHOTO_TYPE.equals(mimetype) && rowValues.containsKey(Photo.PHOTO)) {
                deletePhotoFile(id);
                storePhotoFile(rowValues, isProfileId(rawId));
            }
            if (rowValues.size() > 0) {
                db().update("data", rowValues, "_id = ?", new String[]{String.valueOf(id)});
            }
            db().execSQL("UPDATE data SET data_version = data_version + 1 WHERE _id = ?", new Object[]{id});
            applyPrimaryFlags(id, rawId, mimetype, values);
            touchRawContact(rawId);
            rawIds.add(rawId);
        }
        for (long rawId : rawIds) {
            aggregate(rawId);
        }
        return rows.size();
    }

    private int deleteData(String where, String[] args) {
        List<long[]> rows = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT _id, raw_contact_id FROM view_data WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                rows.add(new long[]{c.getLong(0), c.getLong(1)});
            }
        } finally {
            c.close();
        }
        Set<Long> rawIds = new LinkedHashSet<>();
        for (long[] row : rows) {
            deletePhotoFile(row[0]);
            db().delete("data", "_id = ?", new String[]{String.valueOf(row[0])});
            touchRawContact(row[1]);
            rawIds.add(row[1]);
        }
        for (long rawId : rawIds) {
            aggregate(rawId);
        }
        return rows.size();
    }

    private void touchRawContact(long rawId) {
        db().execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1 WHERE _id = ?", new Object[]{rawId});
    }

    /** Deletes the display photo file of the data row (a photo row's data14), if it has one. */
    private void deletePhotoFile(long dataId) {
        db().delete("photo_files", "_id IN (SELECT data14 FROM data WHERE _id = ? AND data14 IS NOT NULL)",
                new String[]{String.valueOf(dataId)});
    }

    /** A photo row's bytes also become its display photo: data14 holds the photo file id. */
    private void storePhotoFile(ContentValues v, boolean profile) {
        byte[] bytes = v.getAsByteArray(Photo.PHOTO);
        if (bytes == null) {
            v.putNull(Photo.PHOTO_FILE_ID);
            return;
        }
        long fileId = nextId("photo_files", profile);
        ContentValues file = new ContentValues();
        file.put("_id", fileId);
        file.put("bytes", bytes);
        db().insertOrThrow("photo_files", null, file);
        v.put(Photo.PHOTO_FILE_ID, fileId);
    }

    /**
     * Android's rules: super primary implies primary and is unique per mimetype within the aggregate contact;
     * primary is unique per mimetype within the raw contact; clearing primary clears super primary.
     */
    private void applyPrimaryFlags(long id, long rawId, String mimetype, ContentValues values) {
        Integer superPrimary = values.getAsInteger(ContactsContract.Data.IS_SUPER_PRIMARY);
        Integer primary = values.getAsInteger(ContactsContract.Data.IS_PRIMARY);
        Object[] idArgs = {id};
        if (superPrimary != null && superPrimary != 0) {
            db().execSQL("UPDATE data SET is_super_primary = 0 WHERE mimetype = ? AND _id != ? AND raw_contact_id IN "
                    + "(SELECT _id FROM raw_contacts WHERE contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?))",
                    new Object[]{mimetype, id, rawId});
            primary = 1;
        }
        if (primary != null) {
            if (primary != 0) {
                db().execSQL("UPDATE data SET is_primary = 0, is_super_primary = 0 WHERE mimetype = ? AND raw_contact_id = ? AND _id != ?",
                        new Object[]{mimetype, rawId, id});
                db().execSQL("UPDATE data SET is_primary = 1 WHERE _id = ?", idArgs);
            } else {
                db().execSQL("UPDATE data SET is_primary = 0, is_super_primary = 0 WHERE _id = ?", idArgs);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Aggregation (1:1): display name, lookup key, photo, has_phone_number
    // ------------------------------------------------------------------------------------------

    private void aggregate(long rawId) {
        String[] a = {String.valueOf(rawId)};
        Cursor r = db().rawQuery("SELECT contact_id, account_type, data_set, account_name, sourceid FROM raw_contacts WHERE _id = ?", a);
        long contactId;
        String accountTypeWithDataSet, accountName, sourceId;
        try {
            if (!r.moveToFirst()) {
                return;
            }
            contactId = r.getLong(0);
            String type = r.getString(1);
            String dataSet = r.getString(2);
            accountTypeWithDataSet = type == null || dataSet == null ? type : type + "/" + dataSet;
            accountName = r.getString(3);
            sourceId = r.getString(4);
        } finally {
            r.close();
        }

        String name = null, nameAlt = null;
        int source = DisplayNameSources.UNDEFINED;
        Cursor n = db().rawQuery("SELECT data1, data2, data3, data4, data5, data6 FROM data WHERE raw_contact_id = ? AND mimetype = ? "
                + "ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1", new String[]{a[0], StructuredName.CONTENT_ITEM_TYPE});
        try {
            if (n.moveToFirst()) {
                name = n.getString(0);
                String given = n.getString(1), family = n.getString(2), middle = n.getString(4);
                if (family != null && given != null) {
                    nameAlt = family + ", " + given + (middle != null ? " " + middle : "");
                }
                if (name == null) {
                    name = join(n.getString(3), given, middle, family, n.getString(5));
                }
                if (name != null) {
                    source = DisplayNameSources.STRUCTURED_NAME;
                }
            }
        } finally {
            n.close();
        }
        // Android also falls back to the structured name row's phonetic name
        // (DisplayNameSources.STRUCTURED_PHONETIC_NAME) after the structured name and before the
        // nickname; this stub has no such step, so a raw contact with only a phonetic name falls
        // through to nickname, organization, phone and email.
        String[][] fallbacks = {
                {Nickname.CONTENT_ITEM_TYPE, String.valueOf(DisplayNameSources.NICKNAME)},
                {Organization.CONTENT_ITEM_TYPE, String.valueOf(DisplayNameSources.ORGANIZATION)},
                {Phone.CONTENT_ITEM_TYPE, String.valueOf(DisplayNameSources.PHONE)},
                {Email.CONTENT_ITEM_TYPE, String.valueOf(DisplayNameSources.EMAIL)},
        };
        for (int i = 0; name == null && i < fallbacks.length; i++) {
            String value = string("SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data1 IS NOT NULL "
                    + "ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1", a[0], fallbacks[i][0]);
            if (value != null) {
                name = value;
                source = Integer.parseInt(fallbacks[i][1]);
            }
        }
        if (nameAlt == null) {
            nameAlt = name;
        }

        Long photoId = null, photoFileId = null;
        Cursor p = db().rawQuery("SELECT _id, data14 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data15 IS NOT NULL "
                + "ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1", new String[]{a[0], PHOTO_TYPE});
        try {
            if (p.moveToFirst()) {
                photoId = p.getLong(0);
                photoFileId = p.isNull(1) ? null : p.getLong(1);
            }
        } finally {
            p.close();
        }
        boolean hasPhone = string("SELECT _id FROM data WHERE raw_contact_id = ? AND mimetype = ? LIMIT 1", a[0], Phone.CONTENT_ITEM_TYPE) != null;

        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        raw.put("display_name_alt", nameAlt);
        raw.put("display_name_source", source);
        db().update("raw_contacts", raw, "_id = ?", a);

        // starred is never copied into contacts here, so contacts.starred keeps its default 0 even
        // when a raw contact is starred, whereas Android derives the contact's starred from its
        // raw contacts.
        ContentValues contact = new ContentValues(raw);
        contact.put("lookup", lookupKey(accountTypeWithDataSet, accountName, rawId, sourceId, name));
        contact.put("photo_id", photoId);
        contact.put("photo_file_id", photoFileId);
        contact.put("has_phone_number", hasPhone ? 1 : 0);
        contact.put("name_raw_contact_id", rawId);
        contact.put("contact_last_updated_timestamp", System.currentTimeMillis());
        db().update("contacts", contact, "_id = ?", new String[]{String.valueOf(contactId)});
    }

    /** Android's form: account hash, then 'r' raw id '-' normalized name, or 'i' source id. */
    private static String lookupKey(String accountTypeWithDataSet, String accountName, long rawId, String sourceId, String name) {
        int hash = accountTypeWithDataSet == null || accountName == null ? 0
                : (accountTypeWithDataSet.hashCode() ^ accountName.hashCode()) & 0xFFF;
        StringBuilder key = new StringBuilder().append(hash);
        if (sourceId != null) {
            return key.append('i').append(sourceId).toString();
        }
        key.append('r').append(rawId).append('-');
        if (name != null) {
            // Android normalizes the name for the lookup key with its collation-based name
            // normalizer; this stub upper-cases the name and hex-encodes the low byte of each
            // letter or digit, so a key built here for a name can differ from the one a device
            // builds.
            for (char ch : name.toUpperCase().toCharArray()) {
                if (Character.isLetterOrDigit(ch)) {
                    key.append(String.format("%02X", (int) ch & 0xFF));
                }
            }
        }
        return key.toString();
    }

    /** Android splits a given display name into parts, or builds the display name from given parts. */
    private void completeStructuredName(ContentValues v) {
        boolean hasParts = false;
        for (String col : new String[]{StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
            hasParts |= v.getAsString(col) != null;
        }
        String display = v.getAsString(StructuredName.DISPLAY_NAME);
        if (display != null && !hasParts) {
            // Android's name splitter is locale-aware and recognizes prefixes such as "Dr." and
            // suffixes such as "Jr."; here the first word is always the given name, the last the
            // family name and the words between the middle name, so "Dr. Jane Doe" gives given
            // "Dr.", middle "Jane", family "Doe".
            String[] words = display.trim().split("\\s+");
            v.put(StructuredName.GIVEN_NAME, words[0]);
            if (words.length > 1) {
                v.put(StructuredName.FAMILY_NAME, words[words.length - 1]);
            }
            if (words.length > 2) {
                StringBuilder middle = new StringBuilder();
                for (int i = 1; i < words.length - 1; i++) {
                    middle.append(i > 1 ? " " : "").append(words[i]);
                }
                v.put(StructuredName.MIDDLE_NAME, middle.toString());
            }
        } else if (display == null && hasParts && !v.containsKey(StructuredName.DISPLAY_NAME)) {
            // Android joins the parts by locale rules, for example without spaces for some CJK
            // names; this stub always joins the non-empty parts with single spaces.
            v.put(StructuredName.DISPLAY_NAME, join(v.getAsString(StructuredName.PREFIX), v.getAsString(StructuredName.GIVEN_NAME),
                    v.getAsString(StructuredName.MIDDLE_NAME), v.getAsString(StructuredName.FAMILY_NAME), v.getAsString(StructuredName.SUFFIX)));
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private List<Long> longs(String sql, String[] args) {
        List<Long> out = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return out;
    }

    private String string(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private byte[] blob(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Photo streams
    // ------------------------------------------------------------------------------------------

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Android also accepts "rw" on raw_contacts/#/display_photo to write a full-size photo;
        // this stub only reads, and any other mode throws FileNotFoundException.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Only reading is supported: " + uri);
        }
        byte[] bytes;
        switch (MATCHER.match(uri)) {
            case CONTACTS_ID_PHOTO:
                bytes = blob("SELECT d.data15 FROM data d JOIN contacts c ON d._id = c.photo_id WHERE c._id = ?", idArg(uri, 1));
                break;
            case CONTACTS_ID_DISPLAY_PHOTO:
                bytes = blob("SELECT f.bytes FROM photo_files f JOIN contacts c ON f._id = c.photo_file_id WHERE c._id = ?", idArg(uri, 1));
                break;
            case RAW_CONTACTS_ID_DISPLAY_PHOTO:
                bytes = blob("SELECT f.bytes FROM photo_files f JOIN data d ON f._id = d.data14 WHERE d.raw_contact_id = ? AND d.mimetype = ? "
                        + "ORDER BY d.is_super_primary DESC, d.is_primary DESC, d._id LIMIT 1", idArg(uri, 1)[0], PHOTO_TYPE);
                break;
            case DISPLAY_PHOTO_ID:
                bytes = blob("SELECT bytes FROM photo_files WHERE _id = ?", idArg(uri, 1));
                break;
            case PROFILE_DISPLAY_PHOTO:
                bytes = blob("SELECT f.bytes FROM photo_files f JOIN contacts c ON f._id = c.photo_file_id WHERE c._id >= " + MIN_ID
                        + " ORDER BY c._id LIMIT 1");
                break;
            case DATA_ID:
                bytes = blob("SELECT data15 FROM data WHERE _id = ? AND mimetype = ?", idArg(uri, 1)[0], PHOTO_TYPE);
                break;
            default:
                throw new FileNotFoundException("Stream I/O not supported on this URI: " + uri);
        }
        if (bytes == null) {
            throw new FileNotFoundException("No photo file found for " + uri);
        }
        try {
            File file = File.createTempFile("contact-photo", ".bin", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            file.deleteOnExit();
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
            case PROFILE:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
            case PROFILE_RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
            case PROFILE_DATA:
            case CONTACTS_ID_DATA:
            case RAW_CONTACTS_ID_DATA:
            case PROFILE_RAW_CONTACTS_ID_DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case DATA_ID:
                return string("SELECT mimetype FROM data WHERE _id = ?", idArg(uri, 1));
            case CONTACTS_ID_PHOTO:
            case CONTACTS_ID_DISPLAY_PHOTO:
            case RAW_CONTACTS_ID_DISPLAY_PHOTO:
            case DISPLAY_PHOTO_ID:
            case PROFILE_DISPLAY_PHOTO:
                return "image/jpeg";
            default:
                return null;
        }
    }
}
