/*
 * Background job that walks the given phone contacts and asks HTCUtil to write a Facebook id from
 * the friend list into each one, counting the writes that report success. The normal path and the
 * cancel/failure path each post an ExportHTCEvent with a localized title and message, so a
 * listener receives a result event either way.
 */
package com.michaelflisar.cosy.jobs;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.networks.fb.HTCUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.util.List;

public class ExportHTCJob extends BaseJob
{
    public static final String JOB_TAG = ExportHTCJob.class.getName();
    private List<LoadedPhoneContact> mPhoneContacts;
    private List<LoadedFriend> mFriends;

    /**
     * Counts contacts for which writeFacebookIdToContact returned true; onJobCancelled reports it
     * as well, so a run that fails still shows how many contacts were written before it stopped.
     */
    private int counter = 0;

    public ExportHTCJob(List<LoadedPhoneContact> phoneContacts, List<LoadedFriend> friends)
    {
        super(1, JOB_TAG);

        mPhoneContacts = phoneContacts;
        mFriends = friends;
    }

    @Override
    protected void runJob()
    {
        // The last Facebook import id is read once and passed to every write.
        String lastId = MainApp.getPrefs().lastFBImportId();

        for (int i = 0; i < mPhoneContacts.size(); i++)
            if (HTCUtil.writeFacebookIdToContact(mPhoneContacts.get(i), mFriends, lastId))
                counter++;

        L.logDebug("HTC Daten exportiert");

        String title = MainApp.getInstance().getString(R.string.export_htc_title);
        String message = MainApp.getInstance().getString(R.string.export_htc_result, counter);
        JobManager.postEvent(this, new ExportHTCJob.ExportHTCEvent(title, message, true), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        // Job cancelled or after all retries failed
        String title = MainApp.getInstance().getString(R.string.export_htc_title);
        // The message gets the exception text, or the generic unknown-error string when no
        // exception is given, together with the counter.
        String message = MainApp.getInstance().getString(R.string.export_htc_result_error, ex != null ? ex.getMessage() : MainApp.getInstance().getString(R.string.unknown_error), counter);
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        // success is false here, which tells listeners this event apart from the normal result.
        JobManager.postEvent(this, new ExportHTCJob.ExportHTCEvent(title, message, false), false);
    }

    /**
     * Result carrier: title and message are localized text ready to show, and success separates
     * normal completion from cancellation or failure.
     */
    public static class ExportHTCEvent
    {
        public String title;
        public String message;
        public boolean success;

        public ExportHTCEvent(String title, String message, boolean success)
        {
            this.title = title;
            this.message = message;
            this.success = success;
        }
    }
}
