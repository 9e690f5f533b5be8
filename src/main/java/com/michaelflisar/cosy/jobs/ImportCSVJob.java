/*
 * Background job that imports friends from a CSV document given by a URI. Each row's profile URL
 * is resolved through FacebookUtil.resolveContact, and a friend is created for every resolved id
 * that is not stored yet. The work runs inside one database transaction that is marked successful
 * only if the loop finishes without throwing. Errors, duplicates and additions are tallied in
 * holders, and the results are reported in an ImportFriendsJobEvent both on success and from
 * onJobCancelled.
 */
package com.michaelflisar.cosy.jobs;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.events.ImportFriendsJobEvent;
import com.michaelflisar.cosy.networks.fb.FacebookContactData;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.networks.fb.ImportHelper;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.util.Iterator;
import java.util.List;

public class ImportCSVJob extends BaseJob
{
    public static final String JOB_TAG = ImportCSVJob.class.getName();

    private Uri mUri;
    private boolean mShowDialog;

    private IntHolder mErrors = new IntHolder(0);
    private IntHolder mAlreadyExist = new IntHolder(0);
    private IntHolder mAdded = new IntHolder(0);

    /**
     * The progress dialog is shown right away on the calling thread, so the job must be created
     * where the activity can show a dialog; runJob only updates its text.
     */
    public ImportCSVJob(AppCompatActivity activity, Uri uri, boolean showDialog)
    {
        super(new Params(1), JOB_TAG);
        mUri = uri;
        mShowDialog = showDialog;
        if (showDialog)
            DialogProgress.create(R.string.import_contacts_title, R.string.import_contacts_text, false).show(activity);
    }

    @Override
    protected void runJob()
    {
        // try to import the data
        MainApp.getDatabase().beginTransaction();
        try
        {
            List<Pair<String, String>> contacts = ImportHelper.parseCsvPairs(mUri);
            Iterator<Pair<String, String>> iter = contacts.iterator();
            // The total is taken before any rows are removed, so the progress text keeps a fixed
            // denominator.
            int count = contacts.size();
            // The loop ends when the rows run out or the job is cancelled; a cancelled run still
            // marks the transaction successful and posts the normal result for the rows handled so
            // far.
            for (int pos = 0; iter.hasNext() && !isJobCancelled(); pos++)
            {
                Pair<String, String> info = iter.next();
                String name = info.first;
                String profileUrl = info.second;

                // Every row costs one resolve call, including rows that already carry a name.
                FacebookContactData data = FacebookUtil.resolveContact(profileUrl, true);
                if (data.isError)
                {
                    mErrors.inc();
                }
                else
                {
                    // A row without a name takes the name returned by the resolve.
                    if (name == null)
                        name = data.name;
                    if (DBManager.friendExists(data.id))
                        mAlreadyExist.inc();
                    else
                    {
                        DBManager.createFriend(data.id, null, null, name, true);
                        mAdded.inc();
                    }

                    // The progress text changes only for resolved rows: after row pos 2 of 10 it
                    // shows csv_friends_checked with 3 and 10.
                    if (mShowDialog)
                        DialogProgress.updateText(MainApp.getInstance(), MainApp.getInstance().getString(R.string.csv_friends_checked, pos + 1, count));
                }
                // Each handled row is removed through the iterator, so the parsed list shrinks as
                // the import goes on.
                iter.remove();
            }

            MainApp.getDatabase().setTransactionSuccessful();
        }
        finally
        {
            MainApp.getDatabase().endTransaction();
        }

        L.logDebug("Import von CSV File: added = %d | alreadyExist = %d | errors = %d", mAdded.get(), mAlreadyExist.get(), mErrors.get());

        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        // The message shows the added and already-existing counts; errors appear only in the log
        // line above.
        String message = MainApp.getInstance().getString(R.string.import_contacts_result, mAdded.get(), mAlreadyExist.get());
        JobManager.postEvent(this, new ImportFriendsJobEvent(title, message, mAdded.get(), mAlreadyExist.get()), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        String message = MainApp.getInstance().getString(R.string.import_contacts_result_with_exception, ex != null ? ex.getMessage() : MainApp.getInstance().getString(R.string.unknown_error), mAdded.get(), mAlreadyExist.get());
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        JobManager.postEvent(this, new ImportFriendsJobEvent(title, message, mAdded.get(), mAlreadyExist.get()), false);
    }
}
