/*
 * Background job that reads a name-to-Facebook-id map through HTCUtil.getHtcFacebookIds and,
 * inside one database transaction, creates a stored friend for each id not yet known. Added and
 * already-existing counts live in holders, so both the normal result and onJobCancelled can report
 * them in an ImportFriendsJobEvent.
 */
package com.michaelflisar.cosy.jobs;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.events.ImportFriendsJobEvent;
import com.michaelflisar.cosy.networks.fb.HTCUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.util.Iterator;
import java.util.Map;

public class ImportHTCJob extends BaseJob
{
    public static final String JOB_TAG = ImportHTCJob.class.getName();

    private IntHolder mAlreadyExist = new IntHolder(0);
    private IntHolder mAdded = new IntHolder(0);

    public ImportHTCJob()
    {
        super(new Params(1), JOB_TAG);
    }

    @Override
    protected void runJob()
    {
        // try to import the data
        MainApp.getDatabase().beginTransaction();
        try
        {
            // Names are the keys, so two contacts with the same name can appear only once in this
            // map.
            Map<String, String> contacts = HTCUtil.getHtcFacebookIds();
            Iterator<Map.Entry<String, String>> iter = contacts.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, String> data = iter.next();
                String name = data.getKey();
                String firendId = data.getValue();

                // Ids that are already stored are only counted; their rows are left unchanged.
                if (DBManager.friendExists(firendId))
                    mAlreadyExist.inc();
                else
                {
                    // Only the id and the name are given; the profile URL and the third value are
                    // null.
                    DBManager.createFriend(firendId, null, null, name, true);
                    mAdded.inc();
                }
                // Removing through the iterator empties the returned map as the import goes, so
                // the map must support removal or this throws UnsupportedOperationException.
                iter.remove();
            }

            // This is reached only if the loop threw nothing; endTransaction in the finally block
            // runs on every path, so the transaction is always closed.
            MainApp.getDatabase().setTransactionSuccessful();
        }
        finally
        {
            MainApp.getDatabase().endTransaction();
        }

        L.logDebug("Import von HTC Daten: added = %d | alreadyExist = %d", mAdded.get(), mAlreadyExist.get());

        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        // Same message format as the CSV import, filled with the added and already-existing
        // counts.
        String message = MainApp.getInstance().getString(R.string.import_contacts_result, mAdded.get(), mAlreadyExist.get());
        JobManager.postEvent(this, new ImportFriendsJobEvent(title, message, mAdded.get(), mAlreadyExist.get()), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        // Job cancelled or after all retries failed
        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        String message = MainApp.getInstance().getString(R.string.import_contacts_result_with_exception, ex != null ? ex.getMessage() : MainApp.getInstance().getString(R.string.unknown_error), mAdded.get(), mAlreadyExist.get());
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        JobManager.postEvent(this, new ImportFriendsJobEvent(title, message, mAdded.get(), mAlreadyExist.get()), false);
    }
}
