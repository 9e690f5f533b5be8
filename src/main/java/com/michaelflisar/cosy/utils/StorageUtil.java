/*
 * Lets the user pick a folder through the Storage Access Framework and reads its contents.
 * openFolderPicker starts the picker under a request code, and the activity's result must then be
 * routed through handleFolderResult. That method checks the code, can keep the access grant and
 * hands a tree DocumentFile to an ISelectFolderResult callback. fromUri rebuilds such a folder
 * from a stored URI string, and listFiles and hasChildNamed look only at its direct children.
 */
package com.michaelflisar.cosy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageUtil {

    /**
     * Called only for a successful result whose request code matches.
     */
    public interface ISelectFolderResult {
        void onFolderSelected(Uri uri, DocumentFile file);
    }

    /**
     * Asks for read and write access to the picked tree. The same requestCode must later be passed
     * to handleFolderResult as request.
     */
    public static void openFolderPicker(Activity activity, int requestCode, boolean localOnly) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * requestCode and resultCode come from the activity result, while request is the code used in
     * openFolderPicker. Any other code or a result other than RESULT_OK is ignored without calling
     * result.
     */
    public static void handleFolderResult(Activity activity, int requestCode, int resultCode, Intent data, boolean persistablePermission, int request, ISelectFolderResult result) {
        if (requestCode == request && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (persistablePermission) {
                // Keeps the read and write grant after the app restarts, so a URI string stored
                // now can later be opened with fromUri.
                activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // TODO: RICHTIG TESTEN!
                activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            DocumentFile file = DocumentFile.fromTreeUri(activity, uri);
            boolean canRead = file.canRead();
            boolean canWrite = file.canWrite();
            L.logDebug("History Path: uri = %s | canRead = %b | canWrite = %b", uri.toString(), canRead, canWrite);

            // TODO: validieren, dass das nicht schon existiert? Dann bin ich mir nicht sicher ob es DocumentFile geben wird oder ob man hier einen Fehler bekommt und etwas nicht gemacht wird!
            result.onFolderSelected(uri, file);
        }
    }

    /**
     * Expects the string form of a tree URI, such as one saved after handleFolderResult.
     */
    public static DocumentFile fromUri(String uri) {
        return DocumentFile.fromTreeUri(MainApp.getInstance(), Uri.parse(uri));
    }

    /**
     * Returns a new mutable list, which is empty for a null folder or when listFiles gives null.
     */
    public static List<DocumentFile> listFiles(DocumentFile startFolder) {
        if (startFolder != null) {
            List<DocumentFile> files = new ArrayList<>();
            DocumentFile[] tempFiles = startFolder.listFiles();
            if (tempFiles != null)
                files.addAll(Arrays.asList(tempFiles));
            return files;
        }
        return new ArrayList<>();
    }

    /**
     * Compares names exactly and case-sensitively, and looks only at direct children.
     */
    public static boolean hasChildNamed(DocumentFile startFolder, String name) {
        if (startFolder != null) {
            List<DocumentFile> files = new ArrayList<>();
            DocumentFile[] tempFiles = startFolder.listFiles();
            if (tempFiles != null)
                files.addAll(Arrays.asList(tempFiles));
            return SearchUtil.contains(files, f -> nameMatches(name, f));
        }
        return false;
    }

    /**
     * Files without a name never match, and neither does a null file.
     */
    static final boolean nameMatches(String name, DocumentFile file) {
        return (file != null && file.getName() != null && file.getName().equals(name));
    }
}
