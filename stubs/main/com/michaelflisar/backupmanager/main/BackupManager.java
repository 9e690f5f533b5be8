// Stand-in for the maker's backupmanager library (not served by any registry): the user picks the
// backup file through the system document picker; for an export the app's callback writes its
// files and ExportService zips the registered files into the picked document, for an import the
// callback prepares and ImportService restores the registered files from it. The services' events
// reach the app's callback on the main thread.
package com.michaelflisar.backupmanager.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.michaelflisar.backupmanager.services.ExportService;
import com.michaelflisar.backupmanager.services.ImportService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupManager {

    private static final int REQUEST_EXPORT = 9501;
    private static final int REQUEST_IMPORT = 9502;

    private static BackupManager instance = null;

    public static synchronized BackupManager getInstance() {
        if (instance == null)
            instance = new BackupManager();
        return instance;
    }

    public interface IBackManager {
        /**
         * Receives the services' ExportEvent and ImportEvent (on the main thread).
         */
        void onEventReady(Object event);

        /**
         * Writes the files to back up; called after the user picked the export document.
         */
        void onExport(Activity activity, Uri exportUri) throws IOException;

        /**
         * Prepares the import after the user picked the backup document; starts it with
         * continueImport(true).
         */
        void onImport(Activity activity, Uri importUri);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private IBackManager callback;
    private String appName;
    private String backupFileName = "backup.zip";
    private boolean showNotification = true;
    private boolean showShareAfterExport = true;
    private boolean enableRestart = true;
    private final ArrayList<File> files = new ArrayList<>();
    private Context pendingImportContext = null;
    private Uri pendingImportUri = null;

    private BackupManager() {
    }

    /**
     * mainActivity names the app's main screen; it is not kept, because ImportService restarts the
     * app through its launch intent.
     */
    public void init(IBackManager callback, String appName, Class<? extends Activity> mainActivity) {
        this.callback = callback;
        this.appName = appName;
    }

    /**
     * The name the export document is suggested under.
     */
    public BackupManager setBackupFileName(String backupFileName) {
        this.backupFileName = backupFileName;
        return this;
    }

    /**
     * Whether the services show progress and result notifications.
     */
    public BackupManager setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    /**
     * Whether the export's result notification offers to share the backup.
     */
    public BackupManager setShowShareAfterExport(boolean showShareAfterExport) {
        this.showShareAfterExport = showShareAfterExport;
        return this;
    }

    /**
     * Whether the import's result notification offers to restart the app.
     */
    public BackupManager setEnableRestart(boolean enableRestart) {
        this.enableRestart = enableRestart;
        return this;
    }

    /**
     * Registers a file to back up and restore (once, however often it is registered).
     */
    public synchronized void addFile(File file) {
        if (!files.contains(file))
            files.add(file);
    }

    /**
     * true starts the import of the document the user picked; false drops it.
     */
    public void continueImport(boolean start) {
        Context context = pendingImportContext;
        Uri uri = pendingImportUri;
        pendingImportContext = null;
        pendingImportUri = null;
        if (start && uri != null)
            context.startService(serviceIntent(context, ImportService.class, uri));
    }

    /**
     * The document picker needs Android 4.4; showInfo tells the user when it is missing.
     */
    public boolean checkExportSupported(boolean showInfo, Activity activity) {
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (!supported && showInfo)
            Toast.makeText(activity, "Backups need Android 4.4 or newer.", Toast.LENGTH_LONG).show();
        return supported;
    }

    public void startExport(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, backupFileName);
        activity.startActivityForResult(intent, REQUEST_EXPORT);
    }

    public void startImport(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // ImportService rewrites the archive after restoring it, so the document must be writable.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_IMPORT);
    }

    /**
     * To be called with every activity result of the activity that started the export or import.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EXPORT && requestCode != REQUEST_IMPORT)
            return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        if (requestCode == REQUEST_EXPORT) {
            try {
                callback.onExport(activity, uri);
            } catch (IOException e) {
                getCallback().onEventReady(new ExportService.ExportEvent(e.getMessage() != null ? e.getMessage() : e.toString()));
                return;
            }
            activity.startService(serviceIntent(activity, ExportService.class, uri));
        } else {
            pendingImportContext = activity.getApplicationContext();
            pendingImportUri = uri;
            callback.onImport(activity, uri);
        }
    }

    private Intent serviceIntent(Context context, Class<?> service, Uri uri) {
        ArrayList<File> registered;
        synchronized (this) {
            registered = new ArrayList<>(files);
        }
        Intent intent = new Intent(context, service);
        intent.putExtra("EXTRA_SHOW_NOTIFICATION", showNotification);
        intent.putExtra("EXTRA_SHOW_SHARE_AFTER_EXPORT", showShareAfterExport);
        intent.putExtra("EXTRA_ENABLE_RESTART", enableRestart);
        intent.putExtra("EXTRA_FILES", registered);
        intent.putExtra("EXTRA_ZIP_FILES", registered);
        intent.putExtra("EXTRA_IMPORT_EXPORT_FILE", uri.toString());
        intent.putExtra("EXTRA_APP_NAME", appName);
        intent.putExtra("EXTRA_ICON", context.getApplicationInfo().icon);
        return intent;
    }

    /**
     * The app's callback; its onEventReady runs on the main thread whichever thread calls it.
     */
    public IBackManager getCallback() {
        final IBackManager target = callback;
        return new IBackManager() {
            @Override
            public void onEventReady(Object event) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    target.onEventReady(event);
                else
                    main.post(() -> target.onEventReady(event));
            }

            @Override
            public void onExport(Activity activity, Uri exportUri) throws IOException {
                target.onExport(activity, exportUri);
            }

            @Override
            public void onImport(Activity activity, Uri importUri) {
                target.onImport(activity, importUri);
            }
        };
    }
}
