/*
 * Runs a zip export on an IntentService worker thread. It reads paired file lists, the target Uri
 * and display options from intent extras, and can post a start notification. It writes the archive
 * through ZipUtil.zipFiles into a descriptor opened for writing on that Uri, then posts a result
 * notification and reports an ExportEvent to the BackupManager callback. The start and result
 * notifications share EXPORT_NOTIFICATION_ID, so the result replaces the start notice.
 */
package com.michaelflisar.backupmanager.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.michaelflisar.backupmanager.R;
import com.michaelflisar.backupmanager.general.Definitions;
import com.michaelflisar.backupmanager.main.BackupManager;
import com.michaelflisar.backupmanager.tools.NotificationHelper;
import com.michaelflisar.backupmanager.tools.ZipUtil;
import com.michaelflisar.lumberjack.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExportService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String serviceName = "ExportService";

    public ExportService() {
        super(serviceName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.logDebug("BackupManager ExportService onCreate");
    }

    @Override
    public void onDestroy() {
        L.logDebug("BackupManager ExportService onDestroy");
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. error stays null on success; otherwise it
     * holds the message used in both the notification and the event.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        L.logDebug("ExportService onStartCommand");

        // read parameter from intent
        boolean showNotification = intent.getBooleanExtra("EXTRA_SHOW_NOTIFICATION", true);
        boolean showShareAfterExport = intent.getBooleanExtra("EXTRA_SHOW_SHARE_AFTER_EXPORT", true);
        // The two lists are paired by index: files[i] is read from disk and stored in the archive
        // under the absolute path of zipFiles[i].
        ArrayList<File> files = (ArrayList<File>)intent.getSerializableExtra("EXTRA_FILES");
        ArrayList<File> zipFiles = (ArrayList<File>)intent.getSerializableExtra("EXTRA_ZIP_FILES");
        // The destination archive, passed as a string extra and opened with mode "w" below.
        Uri importFile = Uri.parse(intent.getStringExtra("EXTRA_IMPORT_EXPORT_FILE"));
        String appName = intent.getStringExtra("EXTRA_APP_NAME");
        // Defaults to -1 when no icon is supplied; the value goes unchanged to both notifications.
        int icon = intent.getIntExtra("EXTRA_ICON", -1);

        if (showNotification) {
            NotificationHelper.showNotification(
                    this,
                    Definitions.EXPORT_NOTIFICATION_ID,
                    icon,
                    getString(R.string.export_title),
                    getString(R.string.export_app_started, appName)
            );
        }

        // execute the task
        String error = null;
        try {
            // ZipUtil catches its own IOExceptions and returns a message, so this catch only sees
            // failures from opening the descriptor, such as the FileNotFoundException thrown by
            // openFileDescriptor.
            ParcelFileDescriptor pfd = getContentResolver().
                    openFileDescriptor(importFile, "w");
            error = ZipUtil.zipFiles(files, zipFiles, new FileOutputStream(pfd.getFileDescriptor()));
        } catch (IOException e) {
            e.printStackTrace();
            L.logError(e.getMessage());
            // A fallback text keeps error non-null, because a null error would be treated as
            // success below.
            error = e.getMessage() != null ? e.getMessage() : "UNKNOWN ERROR";
        }

        // show finished notification and send callback
        if (showNotification) {
            // The share action is offered only after a successful export with sharing enabled. A
            // null intent makes the helper leave out the action button.
            Intent shareIntent = error == null && showShareAfterExport ? createShareIntent(importFile) : null;

            String title = getString(R.string.export_title);
            String text = error != null ?
                    getString(R.string.export_app_failed, appName, error) :
                    getString(R.string.export_app_finished, appName);
            // An empty string, unlike null, still makes the helper apply the expanded big-text
            // style on success, with an empty body.
            String detailText = error != null ? error : "";

            NotificationHelper.showNotificationWithAction(this, Definitions.EXPORT_NOTIFICATION_ID, icon, title, text, detailText, shareIntent, android.R.drawable.ic_menu_share, R.string.share);
        }

        // callback
        if (error != null) {
            // The event is sent whether or not notifications are shown. hasError tells the two
            // outcomes apart.
            BackupManager.getInstance().getCallback().onEventReady(new ExportEvent(error));
        } else {
            BackupManager.getInstance().getCallback().onEventReady(new ExportEvent());
        }
    }

    /**
     * Wraps an ACTION_SEND of the archive Uri, typed application/zip, in a chooser titled with the
     * share string.
     */
    private Intent createShareIntent(Uri file) {

        Intent emailAttachmentIntent = new Intent(Intent.ACTION_SEND);
        emailAttachmentIntent.setType("application/zip");
        // Asks the system to remove the chosen app's activity from this task when the task is next
        // reset.
        emailAttachmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        emailAttachmentIntent.putExtra(Intent.EXTRA_STREAM, file);
        return Intent.createChooser(emailAttachmentIntent, getString(R.string.share));
    }

    // ----------------------
    // Task Event
    // ----------------------
    public static class ExportEvent {

        /**
         * hasError is true only when the constructor that takes an error message was used.
         */
        public boolean hasError;
        public String error;

        public ExportEvent() {
            hasError = false;
            error = null;
        }

        public ExportEvent(String error) {
            hasError = true;
            this.error = error;
        }
    }
}
