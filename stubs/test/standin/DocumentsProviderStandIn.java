// Stand-in for Android's storage documents provider (authority com.android.externalstorage.documents), which
// Robolectric lacks: the folder tree that the system's folder picker (ACTION_OPEN_DOCUMENT_TREE) hands to an app,
// over a local directory that the run makes. It answers what DocumentFile.fromTreeUri(...) and the ContentResolver
// ask of a tree the way Android's provider does, in plain working form:
//  - document ids are paths below the directory ("History", "History/a.png"); tree(...) gives the tree Uri of a
//    folder, which the run returns as the picker's result (the grant the picker gives is taken as given);
//  - query on a document Uri (document_id, _display_name, mime_type, last_modified, flags, _size) and on a
//    children Uri (one row per file or folder in it);
//  - call "android:createDocument" (a new file, or folder for the directory mime type; a taken name gets " (1)" etc.
//    before its extension, as Android does), "android:deleteDocument" (a file, or a folder with its content) and
//    "android:renameDocument";
//  - openFile on a document Uri ("r", "w", "wt", "rw", ...).
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DocumentsProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    private File base;

    /** Registers the provider for the authority in Robolectric, over this directory (made if missing). */
    public static DocumentsProviderStandIn install(File directory) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        DocumentsProviderStandIn provider = Robolectric.buildContentProvider(DocumentsProviderStandIn.class).create(info).get();
        provider.base = directory;
        directory.mkdirs();
        return provider;
    }

    /** The tree Uri of a folder below the directory (made if missing), as the folder picker returns it. */
    public Uri tree(String folder) {
        new File(base, folder).mkdirs();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder);
    }

    /** The file behind a document Uri. */
    public File file(Uri documentUri) {
        return new File(base, DocumentsContract.getDocumentId(documentUri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        boolean children = "children".equals(uri.getLastPathSegment());
        String id = DocumentsContract.getDocumentId(uri);
        File file = new File(base, id);
        if (children) {
            File[] list = file.listFiles();
            if (list != null)
                for (File child : list)
                    addRow(cursor, id + "/" + child.getName(), child);
        } else if (file.exists()) {
            addRow(cursor, id, file);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String id, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mimeType(file));
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, file.isDirectory()
                ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME);
        row.add(Document.COLUMN_SIZE, file.isDirectory() ? null : file.length());
    }

    private static String mimeType(File file) {
        if (file.isDirectory())
            return Document.MIME_TYPE_DIR;
        int dot = file.getName().lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras == null ? null : extras.getParcelable(DocumentsContract.EXTRA_URI);
        if (uri == null)
            return super.call(method, arg, extras);
        String id = DocumentsContract.getDocumentId(uri);
        File file = new File(base, id);
        Bundle out = new Bundle();
        try {
            switch (method) {
                case "android:createDocument": {
                    String type = extras.getString(Document.COLUMN_MIME_TYPE);
                    File child = freeName(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                    boolean made = Document.MIME_TYPE_DIR.equals(type) ? child.mkdir() : child.createNewFile();
                    if (!made)
                        throw new IOException("cannot create " + child);
                    out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id + "/" + child.getName()));
                    return out;
                }
                case "android:deleteDocument":
                    if (!deleteAll(file))
                        throw new IOException("cannot delete " + file);
                    return out;
                case "android:renameDocument": {
                    File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    if (!file.renameTo(renamed))
                        throw new IOException("cannot rename " + file);
                    String parent = id.contains("/") ? id.substring(0, id.lastIndexOf('/') + 1) : "";
                    out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, parent + renamed.getName()));
                    return out;
                }
                default:
                    return super.call(method, arg, extras);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name in the folder, or with " (1)", " (2)", ... before the extension when it is taken. */
    private static File freeName(File folder, String name) {
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String stem = dot <= 0 ? name : name.substring(0, dot);
        String extension = dot <= 0 ? "" : name.substring(dot);
        for (int i = 1; file.exists(); i++)
            file = new File(folder, stem + " (" + i + ")" + extension);
        return file;
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        return file.delete();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return mimeType(file(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("documents are made with DocumentsContract.createDocument");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("documents are deleted with DocumentsContract.deleteDocument");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("documents are changed through openFile");
    }
}
