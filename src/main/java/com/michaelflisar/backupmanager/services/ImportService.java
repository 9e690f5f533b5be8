/*
 * Restores app files from a zip archive on an IntentService worker thread. It reads paired file
 * lists, the archive Uri and display options from intent extras, and can post a start
 * notification. ZipUtil.importAndRezipFiles then extracts matching entries and rewrites the
 * archive, after which the service posts a result notification and sends an ImportEvent to the
 * BackupManager callback. Both notifications share IMPORT_NOTIFICATION_ID, so the result replaces
 * the start notice.
 */
package com.michaelflisar.backupmanager.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.michaelflisar.backupmanager.R;
import com.michaelflisar.backupmanager.general.Definitions;
import com.michaelflisar.backupmanager.main.BackupManager;
import com.michaelflisar.backupmanager.tools.NotificationHelper;
import com.michaelflisar.backupmanager.tools.ZipUtil;
import com.michaelflisar.lumberjack.L;

import java.io.File;
import java.util.ArrayList;

public class ImportService extends IntentService {

    private static final String serviceName = "ImportService";

    public ImportService() {
        super(serviceName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.logDebug("BackupManager ImportService onCreate");
    }

    @Override
    public void onDestroy() {
        L.logDebug("BackupManager ImportService onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.logDebug("ImportService onStartCommand");

        // read parameter from intent
        boolean showNotification = intent.getBooleanExtra("EXTRA_SHOW_NOTIFICATION", true);
        // Controls whether a successful import offers an action that relaunches the app.
        boolean enableRestart = intent.getBooleanExtra("EXTRA_ENABLE_RESTART", true);
        ArrayList<File> files = (ArrayList<File>)intent.getSerializableExtra("EXTRA_FILES");
        ArrayList<File> zipFiles = (ArrayList<File>)intent.getSerializableExtra("EXTRA_ZIP_FILES");
        // ZipUtil both reads this Uri and rewrites it, so it must be openable in mode "r" and in
        // mode "w".
        Uri importFile = Uri.parse(intent.getStringExtra("EXTRA_IMPORT_EXPORT_FILE"));
        String appName = intent.getStringExtra("EXTRA_APP_NAME");
        int icon = intent.getIntExtra("EXTRA_ICON", -1);

        if (showNotification) {
            NotificationHelper.showNotification(
                    this,
                    Definitions.IMPORT_NOTIFICATION_ID,
                    icon,
                    getString(R.string.import_title),
                    getString(R.string.import_app_started, appName)
            );
        }

        // execute the task
        String error = ZipUtil.importAndRezipFiles(this, importFile, files, zipFiles);

        // show finished notification and send callback
        if (showNotification) {
            // The restart action is attached only after a successful import with restart enabled.
            // A null intent leaves the notification without a button.
            Intent restartIntent = error == null && enableRestart ? createRestartIntent() : null;

            String title = getString(R.string.import_title);
            String text = error != null ?
                    getString(R.string.import_app_failed, appName, error) :
                    getString(R.string.import_app_finished, appName);
            // This is null on success, so the helper skips the expanded style. On failure, the
            // error text appears in the expanded view.
            String detailText = error;

            NotificationHelper.showNotificationWithAction(this, Definitions.IMPORT_NOTIFICATION_ID, icon, title, text, detailText, restartIntent, android.R.drawable.ic_menu_rotate, R.string.restart);
        }

        // callback
        if (error != null) {
            L.logDebug("ImportService ERROR:  " + error);
            // The code is 0 on both paths here; only hasError and error distinguish the outcomes.
            BackupManager.getInstance().getCallback().onEventReady(new ImportEvent(0, error));
        } else {
            BackupManager.getInstance().getCallback().onEventReady(new ImportEvent(0));
        }
    }

    /**
     * Builds the launcher intent of this app's own package. NEW_TASK lets a service start it;
     * CLEAR_TOP and SINGLE_TOP reuse an existing instance and drop activities above it.
     */
    private Intent createRestartIntent() {
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }


    // ----------------------
    // Task Event
    // ----------------------
    public static class ImportEvent {

        /**
         * This service always passes 0.
         */
        public int code;
        public boolean hasError;
        public String error;

        public ImportEvent(int code) {
            this.code = code;
            hasError = false;
            error = null;
        }

        public ImportEvent(int code, String error) {
            this.code = code;
            hasError = true;
            this.error = error;
        }
    }
}
